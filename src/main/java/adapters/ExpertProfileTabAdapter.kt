/*
 * Tab strip whose selection lives in the ExpertTab items' isSelected flags. selectPosition
 * rewrites those flags and redraws every row, and binding colours each row from its flag. A tap
 * only reports the row's current position to the callback; it does not change the selection
 * itself.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.extensions.click
import com.ixridex.a4f3client.R
import models.ExpertTab
import profile.TabClickCallback

/** The tab strip of the pro's gallery; the selected tab is drawn in the accent colour. */
class ExpertProfileTabAdapter(
    private val items: List<ExpertTab>,
    private val context: Context,
    private val callback: TabClickCallback
) : RecyclerView.Adapter<ExpertProfileTabAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * For a position inside the list, exactly one flag ends up true; a position outside it leaves
     * every tab unselected.
     */
    fun selectPosition(position: Int) {
        items.forEachIndexed { index, tab -> tab.isSelected = index == position }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_expert_tab, parent, false) as TextView)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val tab = items[position]
        holder.text.text = tab.text
        holder.text.isSelected = tab.isSelected
        holder.text.setTextColor(ContextCompat.getColor(context, if (tab.isSelected) R.color.green else R.color.secondary_text))
        holder.text.click {
            // The position is read at click time, because the holder may have been rebound since
            // it was bound. NO_POSITION, as after notifyDataSetChanged before the next layout, is
            // ignored.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) callback.onTabClick(pos)
        }
    }
}
