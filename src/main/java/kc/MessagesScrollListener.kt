package kc

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.ui.ui.messages.MessagesActivity
import r9.MessagesAdapter

/**
 * Loads the next page of messages when the list is scrolled near its end.
 */
class MessagesScrollListener(@Suppress("unused") private val activity: MessagesActivity) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val adapter = recyclerView.adapter as? MessagesAdapter ?: return
        val last = (recyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
        if (last >= adapter.itemCount - 3) adapter.loadMore()
    }
}
