/*
 * Builds the summary page from state kept on the host activity: the questionnaire title and
 * description, the answers in activity.stack, the last price response and the voucher code. The
 * voucher button toggles between applying the typed code and removing the applied one. Each press
 * starts a new price enquiry through the activity-shared AddOrderViewModel. The price observer
 * writes a successful result back to the activity and redraws the price, or drops the voucher on
 * error. The invoice e-mail members are public for the host to query.
 */
package com.ixridex.a4client.ui.addorder.pages

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.common.widget.InvoiceEmailView
import com.ixridex.a4client.ui.common.widget.orderTitle.OrderSummaryTitle
import com.ixridex.a4client.ui.common.widget.price.SummaryPriceNewView
import com.ixridex.a4client.ui.common.widget.voucher.VoucherInputView
import com.ixridex.a4client.ui.viewmodels.AddOrderViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Last wizard page before the order is posted: the service, the answers given, and the price of
 * the enquiry, with a voucher code that asks for the price again.
 */
class OrderSummaryFragment : AddOrderBaseFragment(R.layout.fragment_order_summary) {

    /**
     * Shared with the host activity, so this page and the activity observe the same price
     * LiveData; priceEnquiryCalledFromFragment tells the two kinds of enquiry apart.
     */
    private val viewModel by sharedViewModel<AddOrderViewModel>(from = { activity as ViewModelStoreOwner })

    /**
     * The enquiry carries no invoice request, so the e-mail view stays hidden and unasked.
     */
    val isInvoiceNeeded: Boolean
        get() = requireView().findViewById<InvoiceEmailView>(R.id.invoiceMail).visibility == View.VISIBLE

    /**
     * These invoice members go through requireView, so they throw if called when the fragment has
     * no view.
     */
    val email: String?
        get() = requireView().findViewById<InvoiceEmailView>(R.id.invoiceMail).getEmail()

    fun validateEmail(): Boolean = requireView().findViewById<InvoiceEmailView>(R.id.invoiceMail).validateEmail()

    /**
     * The only shown place the e-mail view is made visible, and so the only way isInvoiceNeeded
     * turns true.
     */
    fun showInvoiceEmailView() {
        requireView().findViewById<InvoiceEmailView>(R.id.invoiceMail).visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = hostActivity
        view.findViewById<OrderSummaryTitle>(R.id.orderTitle).apply {
            setBaseCat(activity.questionnaire.title)
            setSubCat(activity.questionnaire.description)
        }
        val answers = view.findViewById<LinearLayout>(R.id.answersContainer)
        // Oldest answer first, as the questions were asked.
        activity.stack.forEach { answers.addView(answerRow(it)) }
        // Draws from a response the activity already holds; it does nothing if no enquiry has
        // succeeded yet.
        showPrice()
        view.findViewById<VoucherInputView>(R.id.voucher).apply {
            // A code applied on an earlier visit shows as applied again, so the next press of the
            // button offers removal.
            activity.voucherCode?.let { code = it; applied = true }
            setOnApplyButtonClickListener(object : VoucherInputView.ApplyClickListener {
                override fun onApplyClick() {
                    // Removal is settled here at once: the code is cleared and the enquiry goes
                    // without a voucher. Applying only stores the typed text; the observer below
                    // marks it applied if the server accepts it.
                    if (applied) {
                        activity.voucherCode = null
                        applied = false
                        code = ""
                    } else {
                        activity.voucherCode = code
                    }
                    priceEnquire()
                }
            })
        }
        setScrollListenerFor(view.findViewById<NestedScrollView>(R.id.root))

        viewModel.price.observe(viewLifecycleOwner, Observer {
            // Only the enquiries this page started; the activity handles its own.
            if (!activity.priceEnquiryCalledFromFragment) return@Observer
            // The event is consumed only after the flag check passes, so an enquiry the activity
            // started stays unconsumed for the activity's own observer.
            it?.getContentIfNotHandled()?.let { resource ->
                val voucher = requireView().findViewById<VoucherInputView>(R.id.voucher)
                when (resource.status) {
                    Status.SUCCESS -> {
                        activity.priceEnquiryResponse = resource.data
                        // The voucher counts as applied only if a code was sent; a plain enquiry
                        // after removal leaves the button in apply mode.
                        voucher.applied = activity.voucherCode != null
                        voucher.showSuccessMessage(resource.data?.detail)
                        showPrice()
                    }
                    Status.ERROR -> {
                        // A rejected or failed enquiry drops the code, so later enquiries go
                        // without it. The message falls back from the error's detail, to its
                        // message, to a generic connection error.
                        activity.voucherCode = null
                        voucher.applied = false
                        voucher.showErrorMessage(resource.error?.detail ?: resource.error?.message ?: getString(R.string.error_connecting))
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun priceEnquire() {
        val activity = hostActivity
        // Set before the request so that the observer in onViewCreated accepts its result.
        activity.priceEnquiryCalledFromFragment = true
        // A fresh body is built from the activity each time, with the current voucher (null after
        // removal) written on top.
        val body = activity.createNewPriceEnquiry()
        body.voucherCode = activity.voucherCode
        viewModel.priceEnquire(body)
    }

    private fun showPrice() {
        val response = hostActivity.priceEnquiryResponse ?: return
        requireView().findViewById<SummaryPriceNewView>(R.id.price).apply {
            totalPrice = response.price
            discount = response.discount
        }
    }

    private fun answerRow(answer: OrderRequest.Answer): TextView {
        // Blank parts are dropped and the rest joined with an Arabic comma. For example, values
        // "Two rooms" and region "North" give "Title: Two rooms، North". When every part is blank,
        // only the short title is shown.
        val text = listOf(answer.valuesText, answer.dateTimeText, answer.regionText, answer.addressText)
            .filter { it.isNotBlank() }.joinToString("، ")
        return TextView(requireContext()).apply {
            setPadding(0, dp(8), 0, dp(8))
            this.text = if (text.isBlank()) answer.shortTitle else "${answer.shortTitle}: $text"
        }
    }

    /**
     * The order is posted by the activity from this page; there is no answer to give.
     */
    override fun onNextButtonClicked(): OrderRequest.Answer? = null

    override fun onBackPressed(): Boolean = false

    companion object {
        fun newInstance() = OrderSummaryFragment()
    }
}
