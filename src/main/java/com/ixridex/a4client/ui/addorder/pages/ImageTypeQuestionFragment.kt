/*
 * Shows one questionnaire question as a two-column grid of image cards under a full-width title
 * header, lets the user check cards, and turns the checked option ids into the answer when Next is
 * pressed. onViewCreated picks the selection mode from the question type, sets up the grid, then
 * builds the adapter from the question's options; for the favorite type it first loads entries
 * from the server and appends them as options. The adapter keeps QTypeImage items whose checked
 * flags start from answer.values and flip on clicks, and onNextButtonClicked reads those flags
 * back. Adapter position 0 is always the header, so item index equals adapter position minus one
 * in the adapter and the spacing decoration.
 */
package com.ixridex.a4client.ui.addorder.pages

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.dpF
import com.ixridex.a4client.extensions.eqIc
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.FavoriteAcharsLoader
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.error.FavoriteAcharsError
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.ui.common.widget.imageview.SanaRoundImageView
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4client.utils.Funnel
import kotlinx.android.synthetic.main.fragment_image_type_question.*

class ImageTypeQuestionFragment : AddOrderBaseFragment(R.layout.fragment_image_type_question) {

    companion object {
        /**
         * Puts the page number into the fragment arguments under "PageKEY", where it is kept when
         * the system recreates the fragment.
         */
        fun newInstance(page: Int): ImageTypeQuestionFragment {
            val args = Bundle().apply { putInt("PageKEY", page) }

            val fragment = ImageTypeQuestionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // The custom getter builds a new listener on every read, so no instance can be looked up later
    // for removal; onDestroyView clears all scroll listeners instead.
    private val listener: RecyclerView.OnScrollListener
        get() = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The toolbar line shows only once the list can scroll up, meaning it is no longer
                // at the top.
                hostActivity.findViewById<SanaProgressToolbar>(R.id.toolbar).showLine(recyclerView.canScrollVertically(-1))

            }
        }

    // Held by the fragment rather than the view, so a recreated view reuses it and keeps the
    // checked state.
    private var adapter: QTypeImageAdapter? = null
    var isSingleSelect = true
    private var isFavoriteAchar = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isFavoriteAchar = question.type.eqIc("FAVORITE_ACHAR_TYPE")
        // The favorite type always uses single selection.
        isSingleSelect = question.type.eqIc("SINGLE_SELECT") || isFavoriteAchar
        recycler()
        if (adapter == null) {
            if (isFavoriteAchar) {
                getFavoriteAchars()
            } else {
                adapter = QTypeImageAdapter(question.options)
                recyclerView.adapter = adapter
            }
        } else {
            recyclerView.adapter = adapter
        }
        // Tapping the error view retries the load.
        noResponse.click {
            getFavoriteAchars()
        }
    }

    private fun getFavoriteAchars() {
        showNoResponse(false)
        FavoriteAcharsLoader.load(
            context,
            hostActivity.questionnaire.id,
            object : OnServerResponseListener<List<Achar>, FavoriteAcharsError> {
                override fun onSuccess(response: List<Achar>) {
                    // Each entry becomes an option whose id is the entry's achar, whose full image
                    // is its profile image and whose caption is its toString.
                    response.forEach {
                        question.options.add(
                            Questionnaire.Question.Option().apply {
                                this.id = it.achar
                                setImage(Questionnaire.Question.Option.Image().apply {
                                    full = it.profileImage
                                })
                                this.value = it.toString()
                            })

                    }
                    adapter = QTypeImageAdapter(question.options)
                    // Safe call because the response can arrive after the view has been destroyed.
                    recyclerView?.adapter = adapter
                }

                override fun onError(error: FavoriteAcharsError) {
                    showNoResponse(true)
                }

                override fun onFailure(error: Throwable) {
                    showNoResponse(true)
                }

                override fun loading(loading: Boolean) {
                    if (loading) showLoading() else hideLoading()
                }
            }
        )
    }

    private fun showLoading() {
        progressView?.show()
        // The parent is asked to lay out again so the container re-measures after the visibility
        // change.
        progressView?.parent?.run { requestLayout() }
    }


    private fun hideLoading() {
        progressView?.gone()
        progressView?.parent?.requestLayout()
    }

    private fun recycler() {
        val layoutManager = GridLayoutManager(
            activity, 2
        ).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The header at position 0 takes both spans and each image card takes one, so
                    // cards pair up in rows below it.
                    return if (position == 0) 2 else 1
                }
            }
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(SpacesItemDecoration(dp(16)))
        // Without an item animator, notifyItemChanged rebinds the card in place and only the check
        // animation from onBindViewHolder plays.
        recyclerView.itemAnimator = null
        recyclerView.addOnScrollListener(listener)
    }

    override fun onNextButtonClicked(): OrderRequest.Answer? {
        // Returning null when a mandatory question has nothing checked keeps the user on this
        // page.
        if (question.isMandatory && adapter?.items.orEmpty().none { it.isChecked }) {
            toast(R.string.mandatory_question)
            return null
        }
        // Values are rebuilt from scratch. For example, if ids 5, 7 and 9 exist and 7 and 9 are
        // checked, the answer holds exactly [7, 9].
        answer.values.clear()
        val checked = adapter?.items.orEmpty().filter { it.isChecked }
        val values = checked.map { it.id }
        if (values.isNotEmpty()) answer.values.addAll(values)
        Funnel.funnelQuestions(hostActivity.funnelList, question)

        return answer
    }

    override fun onDestroyView() {
        recyclerView.clearOnScrollListeners()
        // Detaches the view from the adapter, which the fragment keeps past this view's lifetime.
        recyclerView.swapAdapter(null, false)
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        return false
    }


    inner class QTypeImageAdapter(options: List<Questionnaire.Question.Option>) :
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

        private var viewTypeHeader = 0
        private var viewTypeImage: Int

        /**
         * Both the full image and the value must be non-null or the !! throws. An item starts
         * checked when answer.values already holds its id as a number, which restores an earlier
         * choice.
         */
        internal val items = options.map {
            QTypeImage(it.getImage()?.full!!, it.value!!).apply {
                id = it.id
                value = it.value
                answer.values.forEach { answerId ->
                    if (answerId is Number && answerId == it.id) {
                        isChecked = true
                    }
                }
            }
        }.toMutableList()


        /**
         * View type 0 marks the header and 1 marks an image card, matching getItemViewType.
         */
        init {
            viewTypeImage = 1
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): androidx.recyclerview.widget.RecyclerView.ViewHolder =
            if (viewType == viewTypeHeader)
                HeaderViewHolder(parent.inflate(R.layout.item_header))
            else
                ImageViewHolder(parent.inflate(R.layout.item_qtype_image))


        override fun onBindViewHolder(
            holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
            position: Int
        ) {
            // Position 0 is the header and shows the question title. All later positions map to
            // items[position - 1].
            if (position == 0) {
                (holder as HeaderViewHolder).title.text = question.title
                return
            }
            val image = items[position - 1]
            (holder as ImageViewHolder).apply {
                tv.text = image.text
                // A blank image address falls back to a bundled drawable.
                if (image.image.isNotBlank()) iv.setImage(image.image) else iv.setImageResource(R.drawable.man)
                // A checked card is flat, gets a highlight foreground, and grows its button from
                // scale 0 to 1 on both axes over 100 ms. An unchecked card is raised by 4 dp and
                // its button is hidden by scale 0.
                if (image.isChecked) {
                    cardView.cardElevation = 0f
                    cardView.foreground = resources.getDrawable(R.drawable.round_cardview_bg)
                    val scaleY = ObjectAnimator.ofFloat(ib, "scaleX", 0f, 1f)
                    val scaleX = ObjectAnimator.ofFloat(ib, "scaleY", 0f, 1f)
                    val scaleDown = AnimatorSet().apply {
                        play(scaleY).with(scaleX)
                        duration = 100
                    }
                    scaleDown.start()
                } else {
                    cardView.foreground = null
                    cardView.cardElevation = dpF(4)
                    ib.scaleX = 0f
                    ib.scaleY = 0f
                }
                itemView.setOnClickListener {
                    // The position is NO_POSITION while the item is being removed or the layout is
                    // pending, so the click is ignored then.
                    if (adapterPosition == androidx.recyclerview.widget.RecyclerView.NO_POSITION) return@setOnClickListener
                    val pos = adapterPosition - 1
                    // In single-select mode, the first checked item other than the clicked one is
                    // unchecked and redrawn, and the loop then stops. For example, with item 0
                    // checked, a tap at adapter position 3 gives pos 2: item 0 is cleared and
                    // position 1 redrawn, then item 2 becomes checked and position 3 redrawn.
                    // Tapping the already-checked item skips this step and the toggle below
                    // unchecks it.
                    if (isSingleSelect) {
                        run breaking@{
                            items.forEach { item ->
                                if (item.isChecked) {
                                    val previousIndex = items.indexOf(item)
                                    if (pos != previousIndex) {
                                        item.isChecked = false
                                        notifyItemChanged(previousIndex + 1)
                                        return@breaking
                                    }
                                }
                            }
                        }
                    }

                    items[pos].isChecked = !items[pos].isChecked
                    notifyItemChanged(pos + 1)
                }
            }
        }

        /**
         * One extra slot is counted for the header.
         */
        override fun getItemCount(): Int = items.size + 1

        override fun getItemViewType(position: Int) =
            if (position == 0) viewTypeHeader else viewTypeImage


        private inner class HeaderViewHolder(view: View) :
            androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
            internal val title: TextView = view.findViewById(R.id.tv_header)
        }

        private inner class ImageViewHolder(itemView: View) :
            androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
            internal val iv: SanaRoundImageView = itemView.findViewById(R.id.iv)
            internal val ib: ImageButton = itemView.findViewById(R.id.ib)
            internal val tv: TextView = itemView.findViewById(R.id.tv)
            internal val cardView: CardView = itemView.findViewById(R.id.cardView)


        }
    }

    // Holds one card's image address and caption. Its id is what gets compared with, and written
    // into, answer.values.
    internal inner class QTypeImage(internal val image: String, internal val text: String) {
        internal var isChecked = false
        internal var value: String? = null
        internal var id: Int = 0
    }

    inner class SpacesItemDecoration(private val space: Int) :
        androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
        private val spanCount = 2
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: androidx.recyclerview.widget.RecyclerView,
            state: androidx.recyclerview.widget.RecyclerView.State
        ) {
            // The header at position 0 gets space on the left, right and bottom. Other positions
            // alternate by parity. With space = 16, position 1 gets left 8 and right 16, and
            // position 2 gets left 16 and right 8; every card gets 16 below it.
            val position = parent.getChildAdapterPosition(view)

            val column = (position + 1) % spanCount
            if (position == 0) {
                outRect.left = space
                outRect.right = space
                outRect.bottom = space
                return
            }

            if (column == 0) {
                outRect.right = space
                outRect.left = space / 2

            } else if (column == 1) {
                outRect.right = space / 2
                outRect.left = space
            }
            outRect.bottom = space

        }
    }
}
