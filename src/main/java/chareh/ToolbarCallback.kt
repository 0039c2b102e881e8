package chareh

import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar

/** The toolbar callback of the club's details screen, which has a close button and no back button. */
interface ToolbarCallback : SanaProgressToolbar.ProgressToolbarCallback {
    override fun onBackClick() {}
}
