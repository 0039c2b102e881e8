package chareh

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.ui.club.CharehDetailsActivity
import utils.ViewUtils

/** Asks the screen's view model for the board again when the list is scrolled to its last row. */
class PaginationScrollListener(
    private val activity: CharehDetailsActivity,
    private val layoutManager: RecyclerView.LayoutManager?
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = layoutManager as? LinearLayoutManager ?: return
        if (dy <= 0) return
        if (manager.findLastVisibleItemPosition() >= manager.itemCount - 1) {
            ViewUtils.getViewModel(activity, CharehDetailsViewModel::class).load(activity)
        }
    }
}
