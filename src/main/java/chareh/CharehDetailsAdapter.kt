/*
 * Binds each CharehDetail to a row showing rank, name or phone, and points. The user's own row
 * gets a fixed label instead of the name, and all three texts in green. Every other row gets the
 * primary text colour.
 */
package chareh

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4f3client.R
import model.CharehDetail

/** Rows of the points details: rank, name or phone, points; the user's own row in green. */
class CharehDetailsAdapter(private val context: Context, private val items: List<CharehDetail>) :
    RecyclerView.Adapter<CharehDetailsAdapter.Holder>() {

    /**
     * The three text views are looked up once per holder, so binding does no view searches.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tvRank: TextView = view.findViewById(R.id.tvRank)
        val tvMobile: TextView = view.findViewById(R.id.tvMobile)
        val tvChareh: TextView = view.findViewById(R.id.tvChareh)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_chareh, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.tvRank.text = item.rank.toString()
        holder.tvMobile.text = if (item.isMe) "من" else item.nameOrPhone
        holder.tvChareh.text = item.charehPoints.toString()
        // The colour is set on every bind, including other users' rows, so a recycled row that
        // showed the user's green is reset.
        val color = ContextCompat.getColor(context, if (item.isMe) R.color.green else R.color.primary_text)
        holder.tvRank.setTextColor(color)
        holder.tvMobile.setTextColor(color)
        holder.tvChareh.setTextColor(color)
    }
}
