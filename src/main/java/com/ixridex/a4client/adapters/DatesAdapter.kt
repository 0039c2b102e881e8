/*
 * Shows each DateEntry as a coloured cell, with the week day worked out by converting the Persian
 * date to Gregorian. The selection is held in selectedPosition, which binding reads for the
 * colours. select also flips the entries' isSelected flags, redraws, scrolls the attached list and
 * reports the index. The list is captured on attach so that select can scroll it, and dropped on
 * detach.
 */
package com.ixridex.a4client.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R
import com.ixridex.a4client.calendar.calendar.PersianCalendar
import com.ixridex.a4client.calendar.calendar.PersianCalendarConstants
import com.ixridex.a4client.extensions.getColorEx
import com.ixridex.a4client.extensions.inflate
import dates.DateEntry

/**
 * The day strip of the date-time picker: week day, day and month of each date. A tap selects it
 * and calls [onSelected] with its index and animate = false; select(index, animate) does the same
 * from code and scrolls the strip to it.
 */
class DatesAdapter(
    private val dates: List<DateEntry>,
    private val context: Context,
    private val onSelected: (Int, Boolean) -> Unit
) : RecyclerView.Adapter<DatesAdapter.DateViewHolder>() {

    /**
     * This stays NO_POSITION until the first select, so no cell is drawn selected at first,
     * whatever the entries' flags say.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DateViewHolder(parent.inflate(R.layout.item_date))

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
        val date = dates[position]
        // A fresh converter is made for each row. persianToGregorian stores the date in it, and
        // that stored date is what dayOfWeek reads.
        val calendar = PersianCalendar()
        calendar.persianToGregorian(date.year, date.month, date.day)
        holder.weekDay.text = calendar.dayOfWeek()
        holder.day.text = date.day.toString()
        // date.month is zero-based, since index 0 of persianMonthNames is the first month.
        holder.month.text = PersianCalendarConstants.persianMonthNames[date.month]
        val selected = position == selectedPosition
        val textColor = context.getColorEx(if (selected) R.color.white else R.color.primary_text)
        holder.weekDay.setTextColor(textColor)
        holder.day.setTextColor(textColor)
        holder.month.setTextColor(textColor)
        holder.itemView.setBackgroundColor(context.getColorEx(if (selected) R.color.green else R.color.gray4))
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) select(pos, false)
        }
    }

    override fun getItemCount(): Int = dates.size

    fun select(index: Int, animate: Boolean) {
        // An index outside the list is ignored and no callback is made. Example: with 1 selected,
        // select(3, true) clears entry 1, flags entry 3, redraws, smooth-scrolls to 3 and calls
        // onSelected(3, true).
        if (index !in dates.indices) return
        if (selectedPosition in dates.indices) dates[selectedPosition].isSelected = false
        selectedPosition = index
        dates[index].isSelected = true
        notifyDataSetChanged()
        // Without an attached list no scroll happens, but onSelected is still called.
        if (animate) recyclerView?.smoothScrollToPosition(index) else recyclerView?.scrollToPosition(index)
        onSelected(index, animate)
    }

    class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val weekDay: TextView = itemView.findViewById(R.id.weekDay)
        val day: TextView = itemView.findViewById(R.id.day)
        val month: TextView = itemView.findViewById(R.id.month)
    }
}
