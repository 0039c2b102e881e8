/*
 * Builds a dialog in code from a question parsed out of the fragment arguments: a title, then one
 * button per option. Tapping a button reports that option through the host activity's
 * OtherServicesListener and closes the dialog. Nothing in this class calls onCategoryChosen.
 */
package eb

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ixridex.a4client.gson.GsonUnmarshaller
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire

/**
 * Offers the options of one question about other services (argument "otherServicesKey", the
 * question as JSON). Choosing one hands its id and value to the host.
 */
class OtherServicesFragment : DialogFragment() {

    interface OtherServicesListener {
        fun submitRequest(id: String, itemValue: String?, inputValue: String?, quantity: Int?)
        fun onCategoryChosen(categoryID: Int, categoryUUID: String, shortCategoryName: String?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The question is nullable; when it is null the dialog shows only an empty title and no
        // buttons.
        val question = GsonUnmarshaller.unmarshal(Questionnaire.Question::class.java, arguments?.getString("otherServicesKey"))
        // If the host activity does not implement the listener, the buttons still work, and a tap
        // then only closes the dialog.
        val listener = activity as? OtherServicesListener
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = question?.title })
            question?.options?.forEach { option ->
                addView(Button(context).apply {
                    text = option.value
                    setOnClickListener {
                        // Only the option id, as text, and its value are sent; input text and
                        // quantity are passed as null for these choices.
                        listener?.submitRequest(option.id.toString(), option.value, null, null)
                        // Allowing state loss lets a tap close the dialog even after the host has
                        // saved its state.
                        dismissAllowingStateLoss()
                    }
                })
            }
        }
    }
}
