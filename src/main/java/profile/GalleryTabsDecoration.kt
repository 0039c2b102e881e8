/*
 * Gives each tab horizontal offsets based on its adapter position and mirrors them for
 * right-to-left layouts.
 */
package profile

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.extensions.dp

/** Spaces the gallery's tabs apart: 16dp at both ends of the strip, 8dp between tabs. */
class GalleryTabsDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Neighbouring tabs each add 4dp, so two tabs end up 8dp apart; the first tab's outer side
        // gets 16dp.
        val start = if (position == 0) dp(16) else dp(4)
        // With a single tab, both sides get 16dp; with no adapter, itemCount reads 0, so the
        // comparison is against -1.
        val end = if (position == (parent.adapter?.itemCount ?: 0) - 1) dp(16) else dp(4)
        // In RTL the start edge is the right one, so the two offsets swap.
        if (SanaApp.isRtl()) {
            outRect.right = start
            outRect.left = end
        } else {
            outRect.left = start
            outRect.right = end
        }
    }
}
