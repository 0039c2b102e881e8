package lb

import android.view.View
import b4.InputMode
import com.ixridex.a4client.ui.common.widget.edittexts.SanaEditText
import com.ixridex.a4client.ui.common.widget.inputs.SanaInput
import com.ixridex.a4f3client.R

/**
 * The status icon of a [SanaInput]: in password mode it shows or masks the password, in the other
 * modes it clears the field.
 */
class IconClickListener(private val input: SanaInput) : View.OnClickListener {
    override fun onClick(v: View?) {
        val editText = input.findCachedView<SanaEditText>(R.id.et_input) ?: return
        if (input.inputTypeMode == InputMode.PasswordInput) {
            editText.inputType =
                if (editText.inputType == input.passwordInputType) input.visiblePasswordInputType else input.passwordInputType
            editText.setSelection(editText.text?.length ?: 0)
        } else {
            editText.setText("")
        }
    }
}
