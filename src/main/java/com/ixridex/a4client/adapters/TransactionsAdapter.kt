/*
 * Shows a paged list of transactions in a RecyclerView, followed by one extra footer row that
 * holds a progress indicator and a retry button. initPagination clears the state and asks
 * TransactionsLoader for the first page. Each non-empty page is appended to transactions and moves
 * fromItem forward by numberItems, and the scroll listener set up in onAttachedToRecyclerView
 * requests the pages after it. The flags shouldShowProgress and shouldShowMoreDataButton are set
 * by the load callbacks and by the footer button, and they decide what the footer shows.
 */
package com.ixridex.a4client.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.getColorEx
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.TransactionsLoader
import com.ixridex.a4client.remote.models.body.TransactionBody
import com.ixridex.a4client.remote.models.error.TransactionError
import com.ixridex.a4client.remote.models.response.transactions.Transaction
import com.ixridex.a4client.remote.models.response.transactions.TransactionsResponse
import com.ixridex.a4client.ui.EndlessRecyclerViewScrollListener
import com.wang.avi.AVLoadingIndicatorView
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale

class TransactionsAdapter (
    private val context: Context,
    private val emptyTextView : TextView

    ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Offset of the next page to request; starts at 0 and grows by numberItems after each
     * non-empty page, as 0, 7, 14.
     */
    private var fromItem = 0
    /**
     * Page size sent in every TransactionBody.
     */
    private val numberItems = 7
    private var recList : RecyclerView? = null
    private val transactions = ArrayList<Transaction>()
    /**
     * Row type for transactions; it differs from viewType_Loading so onCreateViewHolder can pick
     * the layout.
     */
    private var viewType_Data = 0
    private val viewType_Loading = 1
    private lateinit var scrollListener : EndlessRecyclerViewScrollListener
    /**
     * True while more pages may come; an empty page or a failed load clears it, which hides the
     * footer spinner.
     */
    private var shouldShowProgress = true
    /**
     * Set after an error or failure so the footer offers a retry button.
     */
    private var shouldShowMoreDataButton = false


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        recList = recyclerView
        // The cast requires a LinearLayoutManager; any other layout manager throws
        // ClassCastException here.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {

                // Scroll-triggered loads are ignored until a first page has arrived, so the first
                // request comes only from initPagination.
                if (transactions.size > 0) {
                    getTransactions()
                }
            }
        }

        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Removes every scroll listener on the RecyclerView, not only the one added by this
        // adapter.
        recyclerView.clearOnScrollListeners()
    }

    /**
     * Requests numberItems transactions starting at fromItem; the callbacks below update the
     * shared flags and the list, then redraw every row.
     */
    internal fun getTransactions() {

        TransactionsLoader.load(context,TransactionBody(false,numberItems,fromItem),
            object : OnServerResponseListener<TransactionsResponse,TransactionError>{

            override fun onSuccess(response: TransactionsResponse) {
                // An empty page is taken as the end of the data: fromItem stays where it is and
                // the spinner is switched off.
                if(response.transactions.isEmpty()){
                    shouldShowProgress = false
                }else {
                    transactions.addAll(response.transactions)
                    fromItem += numberItems
                }

                // The empty label shows only when nothing has loaded at all, not when a later page
                // comes back empty.
                if (transactions.size == 0)
                    emptyTextView.show()
                else
                    emptyTextView.gone()
                notifyDataSetChanged()
            }

            // Server errors and transport failures are handled the same way. fromItem is left
            // unchanged, so a retry asks for the same page again.
            override fun onError(error: TransactionError) {
                shouldShowProgress = false
                shouldShowMoreDataButton = true
                notifyDataSetChanged()
            }

            override fun onFailure(error: Throwable) {
                shouldShowProgress = false
                shouldShowMoreDataButton = true
                notifyDataSetChanged()
            }

            override fun loading(isLoading: Boolean) {}

        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return if (viewType == viewType_Loading)
            LoadingViewHolder(parent.inflate(R.layout.item_loading_progress_tr))
        else
            TransactionViewHolder(parent.inflate(R.layout.item_transactions))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Positions 0 to size-1 are transactions and position size is the footer; with 7 items,
        // positions 0-6 bind rows and position 7 binds the footer.
        if (position <= transactions.size - 1) {

            val tr = transactions[position]
            val vh = holder as TransactionViewHolder

            val date = tr.getDesireDate()
            vh.date.text = date

            vh.paymentMethod.text = tr.getTitle(context)

            // A null or empty reason hides the whole bedehkarLL row. The text is still reset
            // because views are recycled.
            if (tr.reason != null && tr.reason != "") {
                vh.bedehkar.text = tr.reason
                vh.bedehkarLL.show()
            } else {
                vh.bedehkar.text = ""
                vh.bedehkarLL.gone()
            }

            val p5 = 5.dp
            // The amount color depends on whether the shown title contains this fixed text: titles
            // that match get the primary text color and all others get green. The padding is the
            // same either way.
            if (vh.paymentMethod.text.toString().contains("کاهش")) {
                vh.amount.setTextColor(context.getColorEx(R.color.primary_text))
                vh.amount.setPadding(p5, p5, p5, p5)
            } else {
                vh.amount.setTextColor(context.getColorEx(R.color.green))
                vh.amount.setPadding(p5, p5, p5, p5)
            }

            // A US locale with the pattern #,### gives comma thousands separators and no fraction
            // digits, so 1234567 becomes 1,234,567.
            val formatter2 = NumberFormat.getInstance(Locale.US) as DecimalFormat

            val pattern = "#,###"
             formatter2.applyPattern(pattern)
            val formattedString: String = formatter2.format(tr.amount)
            vh.amount.text = String.format("%s تومان", formattedString)

            // Odd positions get the divider color and even ones color 0 (transparent), which
            // stripes the rows. The else branch is needed because holders are reused.
            if (position % 2 == 1) vh.trnsLL.setBackgroundColor(context.getColorEx(R.color.divider)) else vh.trnsLL.setBackgroundColor(
                0
            )
            if (tr.comment != null && tr.comment != "") {
                vh.commentLL.show()
                vh.comment.text = tr.comment
            } else {
                vh.commentLL.gone()
                vh.comment.text = ""
            }

            // The !! throws if isBedehkar is null. The icon follows two tests, isBedehkar and
            // whether paymentMethod equals "cash"; any other method counts as credit.
            if (tr.isBedehkar!!) {
                if (tr.paymentMethod == "cash")
                    vh.trIC.setImageResource(R.drawable.cash_paid)
                else
                    vh.trIC.setImageResource(R.drawable.credit_paid)
            } else {
                if (tr.paymentMethod == "cash")
                    vh.trIC.setImageResource(R.drawable.cash_received)
                else
                    vh.trIC.setImageResource(R.drawable.credit_received)
            }

            if(tr.variationID != null && tr.variationID != ""){
                vh.trCode.text = String.format("%s",tr.variationID)
                vh.trCode.show()
            }else{
                vh.trCode.gone()
            }

            // A minus sign in balanceUptoNow moves to the separate minus view and is removed from
            // the text, so "-2,000" shows the minus view plus "2,000". A null balance hides the
            // minus view and is formatted as "null".
            var data = tr.balanceUptoNow
            if(data != null && data.contains("-")){
                vh.minus.show()
                data = data.replace("-","")
            }else{
                vh.minus.gone()
            }

            vh.residual.text = String.format(Locale.US,"مانده: %s",data)
            vh.residual.show()

        } else {
            val vh = holder as LoadingViewHolder

            // The footer's look comes entirely from the two flags, which the load callbacks and
            // the retry button set.
            if (shouldShowMoreDataButton) {
                vh.moreData_btn.show()
            } else{
                vh.moreData_btn.gone()
            }

            if (shouldShowProgress){
                vh.avi.show()
                vh.avi.show()
            }
            else vh.avi.hide()
        }
    }

    override fun getItemCount(): Int {
        // Always one more than the data, for the footer, so an empty list still has one row.
        return transactions.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position <= transactions.size - 1)
            viewType_Data
        else viewType_Loading
    }

    /**
     * Returns to the first-page state; resetState lets the scroll listener fire again for the new
     * list.
     */
    private fun resetAllData() {
        shouldShowProgress = true
        shouldShowMoreDataButton = false
        transactions.clear()
        fromItem = 0
        scrollListener.resetState()
        notifyDataSetChanged()
    }

    /**
     * Starts loading from the first page. It must run after onAttachedToRecyclerView, because
     * resetAllData uses the lateinit scrollListener.
     */
    fun initPagination() {

        resetAllData()
        getTransactions()
    }

    internal inner class LoadingViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal val avi: AVLoadingIndicatorView = itemView.findViewById<View>(R.id.loading) as AVLoadingIndicatorView
        internal val moreData_btn: Button = itemView.findViewById<View>(R.id.moreData_btn) as Button

        init {

            // Hidden when the holder is created; onBindViewHolder then sets its visibility from
            // shouldShowMoreDataButton.
            moreData_btn.gone()

            // The retry button switches the footer back to the spinner, redraws the list, and
            // requests the page at the current fromItem again.
            moreData_btn.setOnClickListener {
                shouldShowProgress = true
                shouldShowMoreDataButton = false
                moreData_btn.gone()
                avi.show()
                avi.show()
                notifyDataSetChanged()
                getTransactions()
            }
        }
    }

    /**
     * Looks up the views of one transaction row once, so onBindViewHolder does not search the
     * layout on every bind.
     */
    private inner class TransactionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val paymentMethod = itemView.findViewById<View>(R.id.payment_method_tr) as TextView
        val date = itemView.findViewById<View>(R.id.date_tr) as TextView
        val bedehkar = itemView.findViewById<View>(R.id.bedehkar_tr) as TextView
        val amount = itemView.findViewById<View>(R.id.amount_tr) as TextView
        val ldate : LinearLayout = itemView.findViewById(R.id.date_ll_tr)
        val trIC = itemView.findViewById<View>(R.id.trans_icon) as ImageView
        val residual = itemView.findViewById<View>(R.id.residual_value) as TextView
        val trCode = itemView.findViewById<View>(R.id.tr_track_code) as TextView
        val trnsLL = itemView.findViewById<View>(R.id.trns_ll) as LinearLayout
        val commentLL = itemView.findViewById<View>(R.id.tr_comment_ll) as LinearLayout
        val bedehkarLL = itemView.findViewById<View>(R.id.bedehkar_ll) as LinearLayout
        val comment = itemView.findViewById<View>(R.id.tr_comment) as TextView
        val minus = itemView.findViewById<View>(R.id.minus) as TextView
    }

}
