package be

import android.view.View
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar2

/** The close button of a [SanaProgressToolbar2]: tells its callback, if one is set. */
class CloseButtonListener(private val toolbar: SanaProgressToolbar2) : View.OnClickListener {
    override fun onClick(v: View?) {
        toolbar.callback?.onCloseClicked()
    }
}
