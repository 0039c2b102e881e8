package handlers

import android.view.View
import com.ixridex.a4client.ui.common.widget.inputs.SanaInput2

/**
 * Focus listener of a [SanaInput2]'s field: gaining focus clears the error message, and every
 * change is passed on to the input's own focusChangeListener.
 */
class FocusChangeHandler(@Suppress("UNUSED_PARAMETER") kind: Int, private val input: SanaInput2) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) input.setMessage(null)
        input.focusChangeListener?.onFocusChange(v, hasFocus)
    }
}
