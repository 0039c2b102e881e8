/*
 * Pages the stored inbox into a list. loadMore takes the next PAGE_SIZE messages after those
 * already shown, appends them, notifies the inserted range and updates the empty view. Binding
 * fills the title, body and optional image, and a tap passes the message's link to the listener.
 */
package r9

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.ui.common.widget.imageview.SanaImageView
import com.ixridex.a4f3client.R
import kc.MessagesViewModel
import va.NotificationItem

/**
 * The inbox's messages, a page at a time. A message with a link hands it to the listener.
 */
class MessagesAdapter(
    private val context: Context,
    private val emptyView: View,
    private val listener: (String) -> Unit
) : RecyclerView.Adapter<MessagesAdapter.MessageViewHolder>() {

    val items: MutableList<NotificationItem> = ArrayList()
    /**
     * Becomes false once every stored message has been added; loadMore then does nothing.
     */
    var hasMore = true
    /**
     * Guards loadMore against re-entry; it is set and cleared within the same call.
     */
    var loading = false

    /** Adds the next page of the stored inbox; the empty view shows when there is none. */
    fun loadMore() {
        if (loading || !hasMore) return
        loading = true
        // The whole inbox is read each time and the already-shown count is skipped. With 45 stored
        // and 40 shown, drop(40).take(20) yields 5 and hasMore becomes false.
        val inbox = MessagesViewModel.inbox()
        val next = inbox.drop(items.size).take(PAGE_SIZE)
        // The start index is taken before addAll, so the notification covers only the new rows.
        val start = items.size
        items.addAll(next)
        hasMore = items.size < inbox.size
        loading = false
        notifyItemRangeInserted(start, next.size)
        // Runs after every load, so the empty view shows only when the inbox had nothing at all.
        emptyView.showGone(items.isEmpty())
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false))

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.body.text = item.body
        holder.image.showGone(!item.image.isNullOrEmpty())
        item.image?.let { holder.image.setImage(it) }
        // Messages with no link ignore taps.
        holder.itemView.setOnClickListener { item.link?.let(listener) }
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tvTitle)
        val body: TextView = itemView.findViewById(R.id.tvBody)
        val image: SanaImageView = itemView.findViewById(R.id.ivImage)
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
