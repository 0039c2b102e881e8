/*
 * Shows one page of rating reasons as a two-column grid of checkboxes and reports which ones the
 * user ticked. The page number goes into the arguments at creation, and setScores reads it to
 * choose the question type. setScores keeps the questions that match both that type and the given
 * rating, then hands them to the adapter. A tap flips the item's selected flag and rebinds the
 * row; the bound check state then sets the text colour through onCheckedChanged.
 * getSelectedOptions reads the flags back.
 */
package com.ixridex.a4client.ui.newbackend.rating

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.getColorEx
import com.ixridex.a4client.extensions.regular
import com.ixridex.a4client.remote.newbackend.models.ScoresResponse
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import kotlinx.android.synthetic.main.fragment_rating_options.*

class RatingOptionsFragment: Fragment(), CompoundButton.OnCheckedChangeListener {
    companion object {
        /**
         * The page is stored under "page" so that onViewCreated and setScores can read it back.
         * Page 1 selects "weak" questions and any other value selects "strength".
         */
        fun newInstance(page: Int): RatingOptionsFragment {
            return RatingOptionsFragment().apply {
                arguments = Bundle().apply { putInt("page", page) }
            }
        }
    }

    var page = 0
    // The adapter is built together with the fragment, so setScores can fill it before the view
    // exists; recycler() attaches it to the list later.
    val adapter = OptionsAdapter()

    // The selected flag is the only selection state: taps toggle it, binding copies it into the
    // checkbox, and getSelectedOptions filters on it.
    class RatingOption(val title: String, var selected: Boolean, var id: String)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rating_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The arguments must be set, as newInstance does, or this line throws.
        page = arguments!!.getInt("page")
        recycler()

    }

    private fun recycler() {
        recyclerView.setHasFixedSize(true)
        val lm= GridLayoutManager(context,2)
        recyclerView.layoutManager = lm
        // With no animator, notifyItemChanged rebinds the row in place with no change animation.
        recyclerView.itemAnimator = null
        recyclerView?.adapter = adapter

    }

    inner class OptionsAdapter(val items: MutableList<RatingOption> = mutableListOf()): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        fun setData(data: List<RatingOption>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return Holder(createCheckBox())
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holder = holder as Holder
            holder.cb.text = items[position].title
            // Setting isChecked fires onCheckedChanged, so a recycled row also gets the text
            // colour for this item's state.
            holder.cb.isChecked = items[position].selected
            // The checkbox itself is not clickable, so every toggle goes through the model. The
            // flag flips, the row is rebound, and the check is redrawn. The position is read when
            // the click happens because the bound position can be stale. A value of NO_POSITION
            // means the row is being removed or relaid, and the click is ignored.
            holder.itemView.click {
                val i = holder.adapterPosition
                if (i != RecyclerView.NO_POSITION) {
                    items[i].selected = !items[i].selected
                    notifyItemChanged(i)
                }
            }
        }

        inner class Holder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val cb = itemView as AppCompatCheckBox
        }

        fun getSelectedOptions(): List<RatingOption> {
            return items.filter { it.selected }
        }
    }

    // The default button is removed and check_selector is drawn at the start of the text in its
    // place. isClickable is false so that the item-view click handler in onBindViewHolder owns
    // toggling.
    fun createCheckBox(): AppCompatCheckBox {
        val cb = AppCompatCheckBox(requireContext())
        cb.setButtonDrawable(null)
        cb.background = ColorDrawable(Color.TRANSPARENT)
        cb.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.check_selector, 0, 0, 0)
        cb.compoundDrawablePadding = dp(8)
        cb.gravity = Gravity.CENTER_VERTICAL
        cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        cb.regular()
        cb.setTextColor(cb.context.getColorEx(R.color.secondary_text))
        cb.isClickable = false
        cb.layoutParams = GridLayoutManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = dp(12)
            marginEnd = dp(12)
            bottomMargin = dp(12)
        }
        cb.setOnCheckedChangeListener(this)
        return cb
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The fragment must be attached, because context!! throws otherwise.
        buttonView?.setTextColor(context!!.getColorEx(if (isChecked) R.color.primary_text else R.color.secondary_text))
    }

    fun setTitle(title: String) {
        // Nothing happens if the view has not been created yet, since view is null then.
        view?.findViewById<MyTextView>(R.id.title)?.text = title
    }

    fun setScores(results: List<ScoresResponse.RateToAcharQuestion>, rating: Int) {
        // Read here too: the pager makes a page's view only when it is shown, after a score may have been set.
        page = arguments?.getInt("page") ?: page
        val s = if (page == 1) "weak" else "strength"
        // A question stays only if its rateList holds the rating. For example, rating 2 keeps a
        // question with rateList [1,2] whose type matches the page. Every kept option starts
        // unselected, so a new score clears earlier picks.
        val filtered = results.filter { it.rateList.contains(rating) && it.type == s }.map {
            RatingOption(it.title, false, it.id)
        }.toMutableList()
        adapter.setData(filtered)
    }

    fun getSelectedOptions(): List<RatingOption> {
        return adapter.getSelectedOptions()
    }
}
