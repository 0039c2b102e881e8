/*
 * Shows either time slot labels or formatted dates in one list, reading from times whenever it is
 * non-null. The selected row is kept in selectedPosition for the colours, and setSelected mirrors
 * it in the items' isSelected flags. select moves both and reports the row; deselect clears one
 * row without reporting.
 */
package com.ixridex.a4client.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.getColorEx
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire.Schedule.TimeSlot
import dates.DateEntry
import utils.ViewUtils

/**
 * The choice list of the date pickers: the time slots when [times] is given, otherwise the
 * [dates]. A tap selects the row and calls [onSelected] with its index.
 */
class TimesAdapter(
    private val times: List<TimeSlot>?,
    private val dates: List<DateEntry>?,
    private val context: Context,
    private val onSelected: (Int) -> Unit
) : RecyclerView.Adapter<TimesAdapter.TimeViewHolder>() {

    private var selectedPosition = RecyclerView.NO_POSITION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TimeViewHolder(parent.inflate(R.layout.item_time))

    override fun onBindViewHolder(holder: TimeViewHolder, position: Int) {
        // With times null, the rows come from dates. getItemCount returns 0 when both lists are
        // null, so binding is never reached in that case.
        holder.label.text = times?.get(position)?.label
            ?: dates!![position].let { ViewUtils.formatDate(it.year, it.month, it.day) }
        val selected = position == selectedPosition
        holder.label.setTextColor(context.getColorEx(if (selected) R.color.white else R.color.primary_text))
        holder.itemView.setBackgroundColor(context.getColorEx(if (selected) R.color.green else R.color.gray4))
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) select(pos)
        }
    }

    override fun getItemCount(): Int = times?.size ?: dates?.size ?: 0

    /** Marks the row selected and reports it. */
    fun select(position: Int) {
        if (position !in 0 until itemCount) return
        // On the first call selectedPosition is NO_POSITION, which setSelected ignores as out of
        // range.
        setSelected(selectedPosition, false)
        selectedPosition = position
        setSelected(position, true)
        notifyDataSetChanged()
        onSelected(position)
    }

    fun deselect(position: Int) {
        setSelected(position, false)
        // The flag is cleared even for a row that is not the selected one; selectedPosition is
        // reset only when it matches. No callback is made.
        if (position == selectedPosition) selectedPosition = RecyclerView.NO_POSITION
        notifyItemChanged(position)
    }

    private fun setSelected(position: Int, selected: Boolean) {
        // Flags the entry in whichever list is given; NO_POSITION and any other out-of-range
        // position do nothing.
        if (position !in 0 until itemCount) return
        times?.get(position)?.isSelected = selected
        dates?.get(position)?.isSelected = selected
    }

    class TimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label: TextView = itemView.findViewById(R.id.label)
    }
}
