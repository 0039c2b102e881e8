/*
 * Lists either the customer's ongoing orders or the past ones, picked by the isOngoingPageKey
 * argument. OrdersViewModel fetches pages by URL. The fragment observes the LiveData for its tab,
 * puts each result into OrderHistoryAdapter, and shows the empty placeholder or the retry view as
 * needed. Paging is driven by the adapter: binding the last row passes back the current
 * OrderHistory, and its next URL is requested. Pull-to-refresh, the first onResume and
 * RefreshOrdersListEvent all go through viewModel.reloud, and the reload event that follows makes
 * the fragment request the first page again.
 */
package com.ixridex.a4client.ui.history

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixridex.a4client.R
import com.ixridex.a4client.events.RefreshOrdersListEvent
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.eqIc
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.sepTooman
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.toPersianDateTimeString
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.remote.newbackend.models.OrderHistory
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.common.widget.imageview.SanaCircleImageView
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.OrdersViewModel
import com.ixridex.a4client.utils.PrefUtil

import kotlinx.android.synthetic.main.fragment_orders_list.*
import kotlinx.android.synthetic.main.fragment_orders_list.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Relative paths that are appended to PrefUtil.getBaseIP() to form the first-page URL of each tab.
 */
private const val endPointOngoing = "/v2/orders/customer/demands?state=ongoing"
private const val endPointPast = "/v2/orders/customer/demands?state=past"

class OrderListFragment : BaseFragment<HomeActivity>(R.layout.fragment_orders_list), OnItemClickListener {
    private var isOngoing = false
    private var positionClicked = 0
    private var myOrder: MyOrder? = null
    private val viewModel: OrdersViewModel by viewModel()
    /**
     * The load-more callback receives the adapter's current OrderHistory. When next is null there
     * is no further page, and nothing is requested.
     */
    private val adapter = OrderHistoryAdapter(this) { history ->
        history.next?.let {
            if (isOngoing)
                viewModel.getOrderHistoryOnGoing(it)
            else
                viewModel.getOrderHistoryPast(it)
        }
    }
    /**
     * Set on the first onResume, so this instance triggers its initial reload only once.
     */
    private var hasSeen = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);

        getDataFromExtra()
        recycler()
        listeners()

        requireView().fab.hide()

        observers()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        requireView().recyclerView.clearOnScrollListeners()
        requireView().recyclerView.adapter = null
        super.onDestroyView()
    }

    private fun listeners() {
        // Retry after an error. It hides the retry view and requests the next page if one is
        // known, or the tab's first page if not, then scrolls to the last row.
        requireView().noResponse.click {
            it.gone()
            if (isOngoing)
                viewModel.getOrderHistoryOnGoing(adapter.orderHistory.next
                        ?: PrefUtil.getBaseIP() + "/v2/orders/customer/demands?state=ongoing")
            else
                viewModel.getOrderHistoryPast(adapter.orderHistory.next
                        ?: PrefUtil.getBaseIP() + "/v2/orders/customer/demands?state=past")

            requireView().recyclerView?.scrollToPosition(adapter.getItemCount() - 1)
        }

        fab.click { requireView().fab.hide(); requireView().recyclerView.smoothScrollToPosition(0) }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Offer the scroll-to-top button only when the list is not at its top
                if (recyclerView.canScrollVertically(-1)) fab.show() else fab.hide()
            }
        })
        swipeRefreshLayout.setOnRefreshListener { viewModel.reloud() }
    }

    private fun getDataFromExtra() {
        // If no argument bundle is present, the fragment defaults to the ongoing tab.
        isOngoing = arguments?.getBoolean("isOngoingPageKey") ?: true
    }

    private fun recycler() {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager

        // Adds dp(8) of space under every row.
        val itemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.bottom = dp(8)
            }
        }
        requireView().recyclerView.setHasFixedSize(true)
        requireView().recyclerView.addItemDecoration(itemDecoration)

        recyclerView.adapter = adapter
    }

    /**
     * Only the LiveData for this fragment's tab is observed. Both observers are bound to the view
     * lifecycle, so they stop along with the view.
     */
    private fun observers() {
        if (isOngoing)
            viewModel.orderHistoryOnGoing.observe(viewLifecycleOwner, Observer {
                // An ERROR result shows the retry view. A result without data then leaves the
                // current list unchanged, because the elvis return skips the update.
                if (it?.status == Status.ERROR) noResponse?.show()
                adapter.orderHistory = it?.data ?: return@Observer
                adapter.notifyDataSetChanged()
                checkEmptyData()
            })
        else
            viewModel.orderHistoryPast.observe(viewLifecycleOwner, Observer {
                if (it?.status == Status.ERROR) noResponse?.show()
                adapter.orderHistory = it?.data ?: return@Observer
                adapter.notifyDataSetChanged()
                checkEmptyData()
            })

        // The refresh spinner stops on every emission, but the first-page fetch happens only when
        // getContentIfNotHandled returns content.
        viewModel.reload.observe(viewLifecycleOwner, Observer {
            swipeRefreshLayout?.isRefreshing = false
            // A reload starts again from the first page of this tab.
            if (it?.getContentIfNotHandled() == null) return@Observer
            if (isOngoing) viewModel.getOrderHistoryOnGoing(PrefUtil.getBaseIP() + endPointOngoing)
            else viewModel.getOrderHistoryPast(PrefUtil.getBaseIP() + endPointPast)
        })
    }

    override fun onMyOrderItemClicked(orderId: Int, position: Int) {
        context?.let { startActivity(OrderDetailActivity.newIntent(it, orderId, positionClicked)) }
    }

    override fun onRateToAcharClicked(orderId: Int, position: Int) {

    }

    /**
     * When no orders are held, shows the empty placeholder with text for this tab and hides the
     * list; otherwise it does the reverse.
     */
    private fun checkEmptyData() {
        if (adapter.orderHistory.myOrders.size == 0) {
            no_order?.show()
            recyclerView?.gone()
            if (isOngoing)
                emptyOrderTextView?.text = getString(R.string.no_current_order)
            else
                emptyOrderTextView?.text = getString(R.string.no_done_order_yet)
        } else {
            no_order?.gone()
            recyclerView?.show()
        }
    }

    /**
     * Later resumes, such as coming back from OrderDetailActivity, do not reload.
     */
    override fun onResume() {
        super.onResume()
        if (hasSeen) return
        hasSeen = true
        viewModel.reloud()
    }

    /**
     * Posting to the view defers the reload to the main loop; if the view is already gone, nothing
     * runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshOrdersListEvent) {
        view?.post {
            viewModel.reloud()
        }
    }

    companion object {
        fun newInstance(isOngoing: Boolean): OrderListFragment {
            val fragment = OrderListFragment()
            val args = Bundle()
            args.putBoolean("isOngoingPageKey", isOngoing)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * An inner class, so it can use the fragment's context, layoutInflater and dp. Rows are
     * typeData; while isLoading is true, one typeLoading row follows the data. For example, 10
     * orders give 11 rows, and position 10 is the loading row.
     */
    inner class OrderHistoryAdapter(private var clickListener: OnItemClickListener, private var onLoadMore: (list: OrderHistory) -> Unit) :
            androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
        /**
         * While true, getItemCount and getItemViewType add a trailing loading row, and
         * onBindViewHolder holds back onLoadMore.
         */
        var isLoading = false
        var typeLoading = 0
            private set
        val typeData = 1
        /**
         * Replaced by the observers with each result from the view model; it starts empty until
         * the first load.
         */
        var orderHistory = OrderHistory()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            if (viewType == typeData)
                return MyOrderViewHolder(parent.inflate(R.layout.item_my_order))
            return LoadingViewHolder(parent.inflate(R.layout.item_loading_order))
        }

        override fun getItemCount(): Int {
            return orderHistory.myOrders.size.let {
                return@let if (isLoading) it + 1
                else it
            }
        }

        override fun getItemViewType(position: Int): Int {
            orderHistory.myOrders.size.let {
                return if (isLoading) {
                    if (position < it) typeData
                    else typeLoading
                } else typeData
            }
        }

        /**
         * Only order rows are filled in. When the last row is bound and no load is in progress,
         * onLoadMore is called; this is how scrolling to the end fetches the next page.
         */
        override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
            (holder as? MyOrderViewHolder)?.let {
                val data = orderHistory.myOrders[position]

                with(it) {
                    tv_category.text = data.title
                    tv_date.text = data.startTime.toPersianDateTimeString()

                    // A positive price shows price + deductibles - discount formatted by
                    // sepTooman; for example, 100000 + 5000 - 10000 gives 95000. A price of zero
                    // or less shows a string resource instead of a number.
                    tv_price.text = when (data.price > 0) {
                        true -> (data.price + data.deductibles - data.discount).sepTooman()
                        false -> context?.getString(R.string.agreementally)
                    }

                    itemView.click { clickListener.onMyOrderItemClicked(data.id, position) }

                    status(it, data)

                    // Rows are recycled, so images from a previous order are removed before the
                    // current workman's images are added.
                    img_container.removeAllViews()

                    addAchars(it, data.workman)
                }
            }
            if (!isLoading && position == itemCount - 1)
                onLoadMore(orderHistory)
        }

        /**
         * The second label gets one text only when the order is unrated and its status matches
         * CLOSED through eqIc; every other order gets the other text.
         */
        private fun status(it: MyOrderViewHolder, data: OrderHistory.MyOrder) {
            it.tv_status.text = data.statusFa
            if (data.isRated || !data.status.eqIc("CLOSED"))
                it.tv_status2.text = "مشاهده جزئیات"
            else
                it.tv_status2.text = "امتیاز دهید"
        }

        /**
         * Each image becomes a 40dp circle with an 8dp end margin. With more than three images,
         * for example 5, indexes 0 and 1 are drawn, then at index 2 a badge reads 3+ (5 - 2). The
         * return at that point sits inside the inline forEachIndexed, so it leaves addAchars. With
         * three images or fewer, all of them are drawn.
         */
        private fun addAchars(holder: MyOrderViewHolder, workman: OrderHistory.Workman) {
            if (workman.images.size > 3) {
                // Only the first two images are shown, followed by a "+N" badge for the rest
                workman.images.forEachIndexed { index, s ->
                    if (index == 2) {
                        val view = layoutInflater.inflate(R.layout.element_textview_with_plus, null)
                        val tv_plus = view.findViewById<TextView>(R.id.tv_plus)
                        tv_plus.text = String.format("%s+", (workman.images.size - index).toString())

                        val width = dp(40)
                        val margin_start = dp(8)
                        val imageLp = LinearLayout.LayoutParams(width, width)
                        imageLp.setMargins(0, 0, margin_start, 0)

                        view.layoutParams = imageLp

                        holder.img_container.addView(view)
                        return
                    }
                    val imageView = SanaCircleImageView(context!!)
                    imageView.loadImage(s)

                    val width = dp(40)
                    val margin_start = dp(8)
                    val imageLp = LinearLayout.LayoutParams(width, width)
                    imageLp.setMargins(0, 0, margin_start, 0)

                    imageView.layoutParams = imageLp

                    holder.img_container.addView(imageView)
                }
            } else {
                workman.images.forEach {
                    val imageView = SanaCircleImageView(context!!)
                    imageView.loadImage(it)

                    val width = dp(40)
                    val margin_start = dp(8)
                    val imageLp = LinearLayout.LayoutParams(width, width)
                    imageLp.setMargins(0, 0, margin_start, 0)

                    imageView.layoutParams = imageLp

                    holder.img_container.addView(imageView)
                }
            }
        }

        inner class LoadingViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
            internal val loading = itemView.findViewById<View>(R.id.loading)
            internal val retry = itemView.findViewById<View>(R.id.retry)
        }

        inner class MyOrderViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
            internal val tv_category = itemView.findViewById<TextView>(R.id.tv_category)
            internal val tv_date = itemView.findViewById<TextView>(R.id.tv_date)
            internal val tv_price = itemView.findViewById<TextView>(R.id.tv_price)
            internal val tv_status = itemView.findViewById<TextView>(R.id.tv_status)
            internal val tv_status2 = itemView.findViewById<TextView>(R.id.tv_status2)
            internal val iv_dot = itemView.findViewById<ImageView>(R.id.iv_dot)
            internal val img_container = itemView.findViewById<LinearLayout>(R.id.img_container)
        }
    }

}
