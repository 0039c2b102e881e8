/*
 * A horizontal, snapping label picker. updateLists builds an Adapter over the labels and sizes
 * every row to a third of the screen width, so three rows fill the view and the middle one is the
 * selection. The selected index lives in Adapter.selectedPosition and changes three ways:
 * setSelectedPosition, the next and previous views (which call it), and the scroll listener, which
 * picks a row once scrolling stops. Each change notifies selectListener and rebinds rows so the
 * selected label is drawn green and bold. updateLists and setSelectedPosition both post to the
 * main looper, so a setSelectedPosition called right after updateLists runs after the adapter
 * exists.
 */
package com.ixridex.a4client.ui.common.widget.horizontalpicker

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.ixridex.a4client.extensions.bold
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.regular
import com.ixridex.a4f3client.R

import helpers.CoroutineLauncher

class HorizontalPicker(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    /**
     * Null until the runnable posted by updateLists runs; while it is null the scroll and click
     * handlers return early and getSelectedPos reports 0.
     */
    private var adapter: Adapter? = null
    private var layoutManager: LinearLayoutManager
    /**
     * Row width in pixels, a third of the display width, e.g. 1080 / 3 = 360. It is 0 until
     * updateLists runs, and it is also the end spacing in the item decoration and the scroll
     * offset in setSelectedPosition.
     */
    private var itemWidth = 0
    /**
     * Holds the values list given to updateLists; nothing in this class reads it or checks that
     * its size matches the labels.
     */
    var data: List<Int>? = null
    var selectListener: SelectListener? = null

    fun updateLists(monthList: ArrayList<String>?, values: ArrayList<Int>?) {
        // Runs on the main thread; itemWidth is set before the adapter is attached because
        // onCreateViewHolder reads it for each new row, and a null label list gives an empty
        // adapter.
        Handler(Looper.getMainLooper()).post {
            data = values
            itemWidth = resources.displayMetrics.widthPixels / 3
            adapter = Adapter(monthList ?: emptyList())
            contentView.findViewById<RecyclerView>(R.id.recyclerView)
                .setAdapter(this.adapter)
        }
    }

    /**
     * Inflated into this layout during construction. It must stay declared above the init block,
     * since property initializers and init run in source order and init reads it.
     */
    private val contentView: View = View.inflate(context, R.layout.root_horizontal_picker, this)

    fun getSelectedPos(): Int {
        return if (adapter == null) 0 else adapter!!.selectedPosition
    }

    fun setSelectedPosition(selectedPosition: Int) {
        // Posted like updateLists, so it queues behind a pending list update. No bounds check is
        // made here; the next and previous handlers only step within the list.
        Handler(Looper.getMainLooper()).post {
            adapter?.selectedPosition = selectedPosition
            // A full rebind, so both the old and the new selected rows repaint.
            adapter?.notifyDataSetChanged()
            // Puts the row's start one itemWidth from the left edge, the middle third: with 360 px
            // rows on a 1080 px list the row spans 360 to 720.
            this.layoutManager.scrollToPositionWithOffset(selectedPosition, this.itemWidth)
            selectListener?.onItemSelected(this@HorizontalPicker)
        }
    }

    interface SelectListener {
        fun onItemSelected(result: HorizontalPicker?)
    }

    init {
        this.layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        contentView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        contentView.findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(this.layoutManager)
        // Without an item animator the repaint from the notify calls is immediate rather than
        // cross-faded.
        contentView.findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(null)
        // The snap helper settles the list with a row centered, so at rest the middle row sits in
        // the center third.
        LinearSnapHelper().attachToRecyclerView(contentView.findViewById<RecyclerView>(R.id.recyclerView))
        contentView.findViewById<RecyclerView>(R.id.recyclerView)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (adapter == null) {
                        return
                    }
                    // Once scrolling stops, select the item shown in the middle
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Only rows that are completely visible count; partial rows at the edges
                        // are ignored.
                        val firstV = layoutManager.findFirstCompletelyVisibleItemPosition()
                        val lastV = layoutManager.findLastCompletelyVisibleItemPosition()
                        // Cases are tried in order and the first match wins. Rows 0 and 1 visible
                        // means row 0 with the gap after it, so 0 is chosen; with a two-item list
                        // the last-item case below would also match, but this one wins and selects
                        // 0.
                        if (firstV == 0 && lastV == 1) {
                            adapter!!.selectedPosition = 0
                        } else if (lastV == adapter!!.getItemCount() - 1) {
                            adapter!!.selectedPosition = lastV
                        } else if (firstV == 1 && lastV == 2) {
                            adapter!!.selectedPosition = 1
                        } else if (firstV == adapter!!.getItemCount() - 3 && lastV == adapter!!.getItemCount() - 2) {
                            adapter!!.selectedPosition = lastV
                        } else if (lastV - firstV == 2) {
                            adapter!!.selectedPosition = (lastV + firstV) / 2
                        }
                        // The listener is called even when the selection did not change.
                        selectListener?.onItemSelected(this@HorizontalPicker)
                        // Rebinds only the selected row and its two neighbours, e.g. selection 5
                        // repaints 4 to 6; rows further away keep their last binding.
                        adapter!!.notifyItemRangeChanged(adapter!!.selectedPosition - 1, 3)
                    }
                }
            })
        contentView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            // Extra space beside the first and last items so they can reach the middle
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position: Int = parent.getChildAdapterPosition(view)
                // Row 0 gets itemWidth of space on its right and the last row the same on its
                // left; all other rows get none.
                if (position == 0) {
                    outRect.right = itemWidth
                } else if (position == adapter!!.getItemCount() - 1) {
                    outRect.left = itemWidth
                }
            }
        })
        contentView.findViewById<AppCompatImageView>(R.id.next).click {view ->
                if (adapter == null) return@click
                // At the last row the view shakes instead of moving; otherwise the selection
                // advances by one through setSelectedPosition, which also scrolls and notifies.
                if (adapter!!.selectedPosition == adapter!!.itemCount - 1) view.startAnimation(
                    AnimationUtils.loadAnimation(
                        context, R.anim.shake
                    )
                ) else setSelectedPosition(adapter!!.selectedPosition + 1)
            }
        contentView.findViewById<AppCompatImageView>(R.id.previous).click { view ->
                if (adapter == null) return@click
                // At the first row the device vibrates for 40 ms and the view shakes. A failure
                // getting or using the vibrator is printed, and the shake still runs.
                if (adapter!!.selectedPosition == 0) {
                    try {
                        (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(
                            40
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake))
                } else {
                    setSelectedPosition(adapter!!.selectedPosition - 1)
                }
            }
    }

    /**
     * Binds one label per row; the highlighted row is the one whose position equals
     * selectedPosition, which starts at 0.
     */
    inner class Adapter(private val items: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var selectedPosition = 0

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            val isSelected = (selectedPosition == position)
            val monthName: TextView = viewHolder.monthName
            // Both branches set colour and weight, so a recycled row that was once selected is
            // reset.
            if (isSelected) {
                monthName.setTextColor(
                    ContextCompat.getColor(context, R.color.green)
                )
                monthName.bold()
            } else {
                monthName.setTextColor(
                    ContextCompat.getColor(context, R.color.primary_text)
                )
                monthName.regular()
            }
            monthName.text = items[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View = CoroutineLauncher.inflate(parent, R.layout.hor_picker_item)
            val viewHolder: ViewHolder = ViewHolder(view)
            // A fixed row width from the enclosing picker, so three rows fill the screen width.
            view.layoutParams.width = itemWidth
            return viewHolder
        }

        inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var monthName: TextView

            init {
                monthName = (itemView!!.findViewById<TextView>(R.id.monthNameTv))
            }
        }
    }
}
