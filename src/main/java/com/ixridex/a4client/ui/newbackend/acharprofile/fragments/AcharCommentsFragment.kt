/*
 * Shows a paged list of comments for the achar taken from the host AcharProfileActivity. The first
 * page is requested on the first onResume. Each later page is requested through the adapter's
 * load-more callback when the last row is bound, using the next value stored in acharComments. The
 * adapter reads acharComments and isLoading directly to work out how many rows exist and whether
 * the final row is a loading row. After each success or error, an empty-state text view is shown
 * or hidden.
 */
package com.ixridex.a4client.ui.newbackend.acharprofile.fragments

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.toPersianDateStringWithMonthName
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.CommentsLoader
import com.ixridex.a4client.remote.models.error.AcharCommentsError
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.remote.models.response.achar.AcharComments
import com.ixridex.a4client.ui.common.widget.imageview.SanaCircleImageView
import com.ixridex.a4client.ui.common.widget.rating.SanaRatingBar
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.newbackend.acharprofile.AcharProfileActivity
import com.ixridex.a4client.utils.PrefUtil
import kotlinx.android.synthetic.main.fragment_achar_comments.*

class AcharCommentsFragment : BaseFragment<AcharProfileActivity>(R.layout.fragment_achar_comments) {
    companion object {
        fun newInstance() = AcharCommentsFragment()
    }

    // Set in onViewCreated from the host activity, which runs before onResume reads achar.id.
    lateinit var achar: Achar

    // Null until the first page arrives; later pages are appended into its comments list, so it
    // holds every page loaded so far.
    internal var acharComments: AcharComments? = null
    // Makes onResume request the first page only once; onError sets it back to false when nothing
    // has loaded, so the next resume retries.
    var hasSeenByUser = false
    // Driven by the loader's loading callback; while true the adapter adds one trailing loading
    // row and skips further load-more calls.
    internal var isLoading = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        achar = hostActivity.achar
        recycler()
    }


    override fun onResume() {
        super.onResume()

        if (hasSeenByUser) return

        // The first page URL is built from the base address and the achar id; later pages use the
        // server's next value instead.
        getComments(PrefUtil.baseIP + "/api/achar/" + achar.id + "/comments/")

        // Marked before any response arrives; onError clears it again if no page has been stored.
        hasSeenByUser = true
    }


    private fun recycler() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        // Pagination stops once the last response had a null next, because the callback then
        // requests nothing.
        recyclerView.adapter = AcharCommentsAdapter {
            Log.d("Pagination", "onLoadMore")
            acharComments?.next?.let {
                getComments(it.toString())
            }
        }
        val itemDecor = object : RecyclerView.ItemDecoration() {
            private val mDivider: Drawable?

            init {
                // context is available here because recycler() is only called from onViewCreated.
                mDivider = ContextCompat.getDrawable(context!!, R.drawable.line_divider)
            }

            override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                val childCount = parent.childCount
                val start = dp(16)
                val end = parent.width - dp(16)
                for (i in 0 until childCount) {
                    val view = parent.getChildAt(i)
                    val holder = parent.getChildViewHolder(view)
                    // no divider below the loading row
                    if (holder is AcharCommentsAdapter.LoadingViewHolder) {
                        // The loop stops at the loading row, so neither it nor any later child
                        // gets a divider.
                        break
                    }
                    // The divider sits 16dp below each row's bottom and spans from 16dp to width
                    // minus 16dp; e.g. if dp(16) gives 32 on a 400-pixel-wide list, it spans x 32
                    // to 368.
                    val top = view.bottom + dp(16)
                    val bottom = top + mDivider!!.intrinsicHeight
                    mDivider.setBounds(start, top, end, bottom)
                    mDivider.draw(c)

                }
            }

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Every row gets 16dp on all sides, so neighbouring rows are 32dp apart and the
                // divider drawn 16dp below a row falls in the middle of that gap.
                outRect.right = dp(16)
                outRect.left = dp(16)
                outRect.top = dp(16)
                outRect.bottom = dp(16)
            }
        }

        recyclerView.addItemDecoration(itemDecor)
    }

    private fun getComments(s: String) {
        CommentsLoader.load(context, s, object : OnServerResponseListener<AcharComments, AcharCommentsError> {
            override fun loading(isLoading: Boolean) {
                // The qualified name is needed because the callback parameter shadows the fragment
                // field.
                this@AcharCommentsFragment.isLoading = isLoading
                // Posted and null-checked because the view may already be gone when the loader
                // reports. isLoading changes the item count, so a full refresh is needed.
                recyclerView?.post {
                    recyclerView?.adapter?.notifyDataSetChanged()
                }
            }

            override fun onError(error: AcharCommentsError) {
                if (acharComments == null) hasSeenByUser = false
                checkEmptyView()
            }

            override fun onFailure(error: Throwable) {
            }

            override fun onSuccess(response: AcharComments) {

                if (acharComments == null) {
                    // The first response becomes the stored object.
                    acharComments = response
                } else {
                    (acharComments?.comments as? MutableList)?.addAll(response.comments)
                    acharComments?.next = response.next
                }

                checkEmptyView()
                (recyclerView?.adapter as? AcharCommentsAdapter)?.notifyDataSetChanged()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    internal fun checkEmptyView() {
        // Shows the empty-state text when nothing has loaded or the list is empty, and hides it
        // otherwise.
        if (acharComments == null || acharComments!!.comments.size == 0)
            tvEmptyTextView?.apply {
                text = "هیچ نظری در مورد این متخصص ثبت نشده است."
                show()
            }
        else
            tvEmptyTextView?.gone()
    }

    // Rows come from the fragment's acharComments and isLoading; onLoadMore is called to fetch
    // another page.
    inner class AcharCommentsAdapter(
            var onLoadMore: (() -> Unit?)? = null
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val typeData = 1
        val typeLoading = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                if (viewType == typeData)
                    CommentViewHolder(parent.inflate(R.layout.item_achar_comment_by_client))
                else
                    LoadingViewHolder(parent.inflate(R.layout.item_loading_comments))


        /**
         * Example: 10 comments while loading gives 11 rows; with no data and no load running it
         * gives 0.
         */
        override fun getItemCount(): Int {
            var count = if (acharComments != null)
                acharComments?.comments?.size!!
            else
                0

            if (isLoading) ++count
            Log.d("Pagination", "getItemCount(): " + count)

            return count
        }


        override fun getItemViewType(position: Int): Int {
            val count = if (acharComments != null)
                acharComments?.comments?.size!!
            else
                0

            return when {
                isLoading -> when {
                    // While loading, positions below the comment count are data rows and the extra
                    // final position is the loading row.
                    position < count -> typeData
                    else -> {
                        Log.d("Pagination", "getItemViewType: typeLoading")
                        typeLoading
                    }
                }
                else -> typeData
            }
        }


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is CommentViewHolder) {
                // The index is valid because data rows only occupy positions below the comments
                // size.
                val comment = acharComments!!.comments[position]

                holder.tvComment.text = comment.content

                holder.tvDate.text = if (comment.dateTimeCreate != null)
                    comment.dateTimeCreate!!.toPersianDateStringWithMonthName()
                else
                    null

                val score = comment.myOrder?.score
                // A missing score or a rate of zero or below shows an empty rating.
                if (score != null && score.rate > 0)
                    holder.ratingBar.rating = score.rate.toFloat()
                else
                    holder.ratingBar.rating = 0f
            }

            if (holder is LoadingViewHolder) {
                holder.retry.click {
                    // Retry clears the loading flag before asking for the next page again.
                    isLoading = false
                    onLoadMore?.invoke()
                }
            }

            //load more if is last
            if (!isLoading && position == itemCount - 1) {
                // Example: with 10 comments and no load running, binding position 9 calls
                // onLoadMore; while a load runs, the last row is the loading row and no new
                // request starts.
                onLoadMore?.invoke()
            }
        }


        private inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal val iv = itemView.findViewById<SanaCircleImageView>(com.ixridex.a4f3client.R.id.iv)
            internal val tvName = itemView.findViewById<TextView>(R.id.tvName)
            internal val tvService = itemView.findViewById<TextView>(R.id.tvService)
            internal val tvComment = itemView.findViewById<TextView>(com.ixridex.a4f3client.R.id.tvComment)
            internal val tvDate = itemView.findViewById<TextView>(R.id.tvDate)
            internal val ratingBar = itemView.findViewById<SanaRatingBar>(com.ixridex.a4f3client.R.id.rating)
        }

        /**
         * Not private, because the fragment's divider decoration checks for this type.
         */
        inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal val loading = itemView.findViewById<View>(R.id.loading)
            internal val retry = itemView.findViewById<View>(R.id.retry)
        }
    }
}
