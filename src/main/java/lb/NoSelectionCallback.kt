package lb

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/**
 * Turns off the text selection menu (copy, paste) of a field whose text the view reformats.
 */
class NoSelectionCallback : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false

    override fun onDestroyActionMode(mode: ActionMode?) {}
}
