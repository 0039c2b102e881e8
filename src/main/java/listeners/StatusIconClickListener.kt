package listeners

import android.view.View
import com.ixridex.a4client.ui.common.widget.edittexts.SanaEditText
import com.ixridex.a4client.ui.common.widget.inputs.InputConstants
import com.ixridex.a4client.ui.common.widget.inputs.SanaInput2
import com.ixridex.a4f3client.R

/**
 * The status icon of a [SanaInput2]: for the password kind it shows or masks the password, for the
 * other kinds it clears the field.
 */
class StatusIconClickListener(@Suppress("UNUSED_PARAMETER") kind: Int, private val input: SanaInput2) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val editText = input.findCachedView(R.id.et_input) as SanaEditText? ?: return
        if (input.inputKind == InputConstants.INTERNET_PASSWORD) {
            editText.inputType =
                if (editText.inputType == input.passwordType) input.visiblePasswordType else input.passwordType
            editText.setSelection(editText.text?.length ?: 0)
        } else {
            editText.setText("")
        }
    }
}
