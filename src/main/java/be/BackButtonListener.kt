package be

import android.view.View
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar2

/** The back button of a [SanaProgressToolbar2]: tells its callback, if one is set. */
class BackButtonListener(private val toolbar: SanaProgressToolbar2) : View.OnClickListener {
    override fun onClick(v: View?) {
        toolbar.callback?.onBackClicked()
    }
}
