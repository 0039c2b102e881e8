/*
 * Shows one order's details screen and keeps it in step with the OrderDetailsViewModel it shares
 * with the host OrderDetailActivity. The order LiveData goes to an OrderObserver built around this
 * fragment, while this file handles the quote-cancel and invoice results itself. Each internal
 * method takes a MyOrder and fills or wires one part of the layout: price, payment switch,
 * assigned professional, summary rows, toolbar and invoice box. Every one of them calls
 * requireView(), so they may only run between onViewCreated and the view's destruction. Clicks
 * that cancel a quote, check an invoice or download an agreement go back through the shared view
 * model.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer
import com.ixridex.a4client.R
import com.ixridex.a4client.enums.AddressType
import com.ixridex.a4client.enums.OrderStatus
import com.ixridex.a4client.events.RefreshOrdersListEvent
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.dial
import com.ixridex.a4client.extensions.dpF
import com.ixridex.a4client.extensions.eqIc
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hide
import com.ixridex.a4client.extensions.isCredit
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.extensions.toPersianDateTimeStringWithMonthNameAndDayOfWeek
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.models.response.Invoice
import com.ixridex.a4client.remote.models.response.QuoteCancelResponse
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.BottomSheetPresenter
import com.ixridex.a4client.ui.Event
import com.ixridex.a4client.ui.common.widget.GridKeyValueView
import com.ixridex.a4client.ui.common.widget.InvoiceEmailView
import com.ixridex.a4client.ui.common.widget.MyLabeledSwitch
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.imageview.SanaCircleImageView
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.common.widget.toolbars.SanaOrderDetailsToolbar
import com.ixridex.a4client.ui.history.finishTask.finishhourly.FinishTaskHourlyActivity
import com.ixridex.a4client.ui.history.finishTask.finishnonehourly.FinishTaskNoneHourlyActivity
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.ui.history.orderDetails.bottomsheets.UrgentCallExpandedBottomSheetDialogFragment
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.OrderDetailsViewModel
import com.ixridex.a4client.utils.FeedbackUtil
import com.ixridex.a4client.utils.FontSingleton
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Locale

class AcharReceivedOrInProgressFragment :
    BaseFragment<OrderDetailActivity>(R.layout.fragment_achar_received_or_in_progress) {
    internal var cancel_question_id: Int = 0
    internal var choiceId: Int = 0
    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so this fragment and
     * OrderDetailActivity read and write the same LiveData.
     */
    val viewModel: OrderDetailsViewModel by sharedViewModel()
    /**
     * One presenter is kept for the fragment's lifetime and reused each time the emergency bottom
     * sheet is opened.
     */
    private val bottomSheetPresenter: BottomSheetPresenter =
        BottomSheetPresenter()

    companion object {
        // Takes no arguments because the order reaches the fragment through the shared view model,
        // not through a Bundle.
        fun newInstance(): AcharReceivedOrInProgressFragment {
            val fragment = AcharReceivedOrInProgressFragment()
            return fragment
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Observers are registered here with viewLifecycleOwner, so they are dropped when the view
        // is destroyed and registered again if the view is recreated.
        observers()
    }

    private fun observers() {
        // Every new MyOrder value is handed to an OrderObserver that holds this fragment.
        viewModel.myOrder.observe(viewLifecycleOwner, OrderObserver<MyOrder>(this))
        viewModel.cancelQuote.observe(
            viewLifecycleOwner,
            Observer<Resource<QuoteCancelResponse, ServerError>?> { event: Resource<QuoteCancelResponse, ServerError>? ->
                if (event != null) {
                    when (event.status) {
                        Status.SUCCESS -> {
                            EventBus.getDefault().post(RefreshOrdersListEvent())
                            // The !! assumes a successful cancel always carries a body; a null
                            // body throws here before the activity is finished.
                            toast(event.data!!.detail)
                            activity?.finish()
                        }
                        // The server's own detail text is preferred; when the error or its detail
                        // is null, the generic connection-error string is shown.
                        Status.ERROR -> event.error?.detail?.let {
                            FeedbackUtil.snackbar(activity, it, isError = true)
                        }
                            ?: FeedbackUtil.snackbar(activity, getString(R.string.error_connecting), isError = true)
                        else -> {
                        }
                    }
                    // Runs for every non-null emission, so the full-screen progress is visible
                    // only while LOADING and is hidden for success, error and any other status.
                    hostActivity.showFullProgress(event.status === Status.LOADING)
                }
            }
        )
        viewModel.invoice.observe(
            viewLifecycleOwner,
            Observer<Event<Resource<Invoice, ServerError>>?> { event: Event<Resource<Invoice, ServerError>>? ->
                if (event != null) {
                    // The Event wrapper returns its content only once, so an invoice result that
                    // was already handled is not shown again when LiveData redelivers it.
                    val resourceEvent: Resource<Invoice, ServerError>? = event.getContentIfNotHandled()
                    if (resourceEvent != null) run {
                        if (resourceEvent.status === Status.SUCCESS) {
                            // The invoice box is made visible on any success, but its message is
                            // set only when the invoice says one is needed; checkInvoice hides the
                            // box before each request.
                            requireView().findViewById<InvoiceEmailView?>(R.id.invoiceMail)?.show()
                            val invoice = resourceEvent.data!!
                            if (invoice.isInvoiceNeeded) {
                                requireView().findViewById<InvoiceEmailView?>(R.id.invoiceMail)
                                    ?.showMessage(invoice.isInvoiceSent, invoice.invoiceEmail)
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * The agreement section is shown only when isAgreementNeeded is exactly true; false or null
     * both remove it from layout.
     */
    internal fun checkAgreement(myOrder: MyOrder) {
        (requireView().findViewById<View?>(R.id.agreementPack) as LinearLayout?).showGone(myOrder.isAgreementNeeded == true)
    }

    internal fun permissionToClose(myOrder: MyOrder) {
        // A positive price selects permissionToCloseNew; a price of 0 or below falls back to
        // permissionToClose.
        val permission =
            if (myOrder.price > 0) myOrder.permissionToCloseNew else myOrder.permissionToClose
        requireView().findViewById<MyMaterialButton>(R.id.taskFinishBtn).showGone(permission)
    }

    internal fun listeners(myOrder: MyOrder) {
        // Summary rows are built lazily on the first tap, and the button is then removed so
        // parseSummary does not append the same rows twice.
        requireView().findViewById<MyMaterialButton>(R.id.tvShowDetails)
            .click { btn: MyMaterialButton ->
                parseSummary(myOrder)
                btn.gone()
                (requireView().findViewById<View?>(R.id.detailsPack) as LinearLayout?).show()
            }
        requireView().findViewById<MyMaterialButton>(R.id.taskFinishBtn).click {
            // The price decides which finish screen opens: for example price 0 opens
            // FinishTaskNoneHourlyActivity and price 50000 opens FinishTaskHourlyActivity.
            if (myOrder.price > 0)
                startActivity(
                    FinishTaskHourlyActivity.newIntent(
                        requireContext(),
                        myOrder
                    )
                )
            else
                startActivity(
                    FinishTaskNoneHourlyActivity.newIntent(
                        requireContext(),
                        myOrder
                    )
                )

            // The host activity is closed right after the finish screen starts, so going back from
            // that screen does not return to this order.
            hostActivity.finish()
        }
        requireView().findViewById<MyMaterialButton>(R.id.btnEmergency).click {
            // The sheet is shown on the child fragment manager and receives only the order's uuid.
            bottomSheetPresenter.show(
                childFragmentManager,
                UrgentCallExpandedBottomSheetDialogFragment.newInstance(myOrder.uuid)
            )
        }

        requireView().findViewById<MyMaterialButton>(R.id.btnDownloadAgreement).click {
            // No order is passed; the view model works from the order state it already holds.
            viewModel.downloadAgreementFile()
        }
    }

    /**
     * Every lookup uses achars.first(), so the order must have at least one entry or first()
     * throws NoSuchElementException.
     */
    internal fun pro(myOrder: MyOrder) {
        val o = ShowProfileClicked(this)
        requireView().findViewById<MyTextView>(R.id.name).text =
            myOrder.achars.first().toString()
        val score = myOrder.achars.first().score
        // The rating block is filled only for a non-null score with a positive rate. Locale.GERMAN
        // gives a decimal comma, so a rate of 4.56 is shown as "4,6".
        if (score != null && score.rate > 0) {
            requireView().findViewById<MyTextView>(R.id.tvWeight).show()
            requireView().findViewById<MyTextView>(R.id.tvScore).text =
                String.format(Locale.GERMAN, "%.01f", score.rate)
            requireView().findViewById<MyTextView>(R.id.tvWeight).show()
            requireView().findViewById<MyTextView>(R.id.tvWeight).text =
                score.toString()
        } else
            requireView().findViewById<MyTextView>(R.id.tvWeight).hide()
        requireView().findViewById<SanaCircleImageView>(R.id.imageView1)
            .loadImage(myOrder.achars.first().profileImage)
        // The profile click is built from a ShowProfileClicked holding this fragment, together
        // with the current order.
        requireView().findViewById<MyMaterialButton>(R.id.showProfile)
            .click(FirstAcharProfileClick(o, myOrder))
        requireView().findViewById<MyMaterialButton>(R.id.callProBtn).click {
            context?.dial(
                myOrder.achars.first().mobile
            )
        }
        requireView().findViewById<MyMaterialButton>(R.id.rejectProBtn).click {
            // Cancels the first entry's quote; the outcome comes back through the cancelQuote
            // observer, which refreshes the order list and closes the activity on success.
            viewModel.cancelQuote(
                myOrder.achars.first().quoteId
            )
        }
        // The reject button stays on screen only when the order allows declining the allocation.
        requireView().findViewById<MyMaterialButton>(R.id.rejectProBtn)
            .showGone(myOrder.allowedToDeclineAllocation)
    }

    internal fun paymentMethod(myOrder: MyOrder) {
        val status = myOrder.status
        // Statuses are compared ignoring case; for these five statuses switchHider is removed, and
        // for any other status it is shown.
        if (status.eqIc(OrderStatus.in_progress.toString())
            || status.eqIc(OrderStatus.achar_received.toString())
            || status.eqIc(OrderStatus.achar_pending.toString())
            || status.eqIc(OrderStatus.admin_approved_pending.toString())
            || status.eqIc(OrderStatus.registered.toString())
        )
            requireView().findViewById<TextView>(R.id.switchHider).gone()
        else
            requireView().findViewById<TextView>(R.id.switchHider).show()
        requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)
            .setTypeface(FontSingleton.regular)
        // The switch starts in the on position only when the order's payment method counts as
        // credit.
        requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)
            .isOn = myOrder.paymentMethod.isCredit()
        // Toggle events are forwarded to an OnPaymentMethodChanged that holds this fragment and
        // the order.
        val o = OnPaymentMethodChanged(this, myOrder)
        requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)
            .setOnToggledListener(PaymentMethodToggleListener(o))
        requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)
            .setOnTouchListener(DisallowInterceptTouchListener)
    }

    internal fun priceDetails(myOrder: MyOrder) {
        // A zero price means the price is settled by agreement: both price groups and the currency
        // label are removed, the guidelines collapse to 0, and the label wording depends on
        // hasDiscount().
        if (myOrder.price == 0) {
            requireView().findViewById<Group>(R.id.discountGroup).gone()
            requireView().findViewById<Group>(R.id.priceGroup).gone()
            requireView().findViewById<MyTextView>(R.id.tvTooman).gone()
            requireView().findViewById<Guideline>(R.id.guideline1).setGuidelinePercent(0f)
            requireView().findViewById<Guideline>(R.id.guideline2).setGuidelinePercent(0f)
            requireView().findViewById<View?>(R.id.priceForYou)?.let {
                (it as MyTextView).text = if (myOrder.hasDiscount()) getString(R.string.agreementally_with_discount)
                else getString(R.string.agreementally)
            }
        } else {
            // mutate() gives this view its own drawable state, so changing the corners does not
            // alter other views that share the background. The as? cast yields null for any other
            // drawable type, and the corner updates below are then skipped.
            val drawable: GradientDrawable? = requireView().findViewById<View?>(R.id.greenView)
                ?.background?.mutate() as? GradientDrawable
            // The amount payable is price minus discount: for example 150000 with a 30000 discount
            // is shown as the separated form of 120000.
            requireView().findViewById<View?>(R.id.priceForYou)?.let {
                (it as MyTextView).text =
                    (myOrder.price - myOrder.discount).sep()
            }
            // With a discount, the guidelines split the row into thirds so the total, the discount
            // and the amount payable each get a column.
            if (myOrder.discount > 0) {
                requireView().findViewById<View?>(R.id.guideline1)?.let {
                    (it as Guideline).setGuidelinePercent(0.33f)
                }
                requireView().findViewById<View?>(R.id.guideline2)?.let {
                    (it as Guideline).setGuidelinePercent(0.66f)
                }
                requireView().findViewById<Group>(R.id.discountGroup).show()
                requireView().findViewById<Group>(R.id.priceGroup).show()
                requireView().findViewById<View?>(R.id.tvTotalPrice)?.let {
                    (it as MyTextView).text = myOrder.price.sep()
                }
                requireView().findViewById<View?>(R.id.tvDiscount)?.let {
                    (it as MyTextView).text = myOrder.discount.sep()
                }
                // GradientDrawable reads eight radii as x/y pairs for top-left, top-right,
                // bottom-right and bottom-left. Zeroing the first four squares the top corners and
                // leaves the bottom ones rounded by 4dp.
                drawable?.cornerRadii = 0.until(8).map {
                    if (it < 4) 0f
                    else dpF(4)
                }.toFloatArray()
            } else {
                requireView().findViewById<View?>(R.id.guideline1)?.let {
                    (it as Guideline).setGuidelinePercent(0f)
                }
                requireView().findViewById<View?>(R.id.guideline2)?.let {
                    (it as Guideline).setGuidelinePercent(0f)
                }
                requireView().findViewById<Group>(R.id.discountGroup).gone()
                requireView().findViewById<Group>(R.id.priceGroup).gone()
                // Without a discount, all four corners get the same 4dp radius.
                drawable?.cornerRadii = 0.until(8).map {
                    dpF(4)
                }.toFloatArray()
            }
            // The mutated drawable is assigned back to the view so that the new corners are
            // applied.
            requireView().findViewById<View?>(R.id.greenView)?.background = drawable
        }
    }

    fun checkInvoice(myOrder: MyOrder) {
        // The invoice box starts hidden and becomes visible only when the invoice observer
        // receives a successful result.
        requireView().findViewById<InvoiceEmailView>(R.id.invoiceMail).gone()
        // status must be non-null or !! throws. It is lower-cased before matching, so the
        // OrderStatus names must also be lower case for these cases to match.
        val statusLower = myOrder.status!!.lowercase()
        when (statusLower) {
            // For these four statuses no invoice is requested and the box stays hidden; any other
            // status requests it and wires the box's button.
            OrderStatus.not_found.toString(),
            OrderStatus.client_not_selected_achar.toString(),
            OrderStatus.late_cancellation_by_achar.toString(),
            OrderStatus.cancel.toString(),
            -> {
            }
            else -> {
                viewModel.checkInvoice(myOrder.id)
                requireView().findViewById<InvoiceEmailView>(R.id.invoiceMail)
                    .onInvoiceButtonClickListener = (
                        CheckInvoiceClickListener(
                            this,
                            myOrder
                        )
                    )
            }
        }
    }

    private fun parseSummary(myOrder: MyOrder) {
        // addressType must be non-null. A submit order adds the full address row, an introduction
        // order adds the region name, and any other type adds no address row.
        when (myOrder.addressType!!.lowercase()) {
            AddressType.submit.toString() -> {
                requireView().findViewById<GridKeyValueView?>(R.id.gridKeyValueView)!!
                    .add("محل انجام سفارش", myOrder.address!!.address)
            }
            AddressType.introduction.toString() -> {
                requireView().findViewById<GridKeyValueView?>(R.id.gridKeyValueView)!!
                    .add("محل مراجعه شما", myOrder.address!!.region?.name)
            }
        }
        // The description is used only when there are no summaries; description must then be
        // non-null, or the !! throws.
        if (myOrder.summaries.isEmpty() && !myOrder.description!!.isBlank()) {
            // Description lines of the form "key:value" are shown as key/value rows
            val des = myOrder.description!!.split(Regex("\n")).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (s in des) {
                if (s.contains(":")) {
                    // Trailing empty parts are dropped before the size check, so "Color:Red" and
                    // "Color:Red:" each add a row, while "a:b:c" and "Color:" add nothing.
                    val vals = s.split(Regex(":")).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (vals.size == 2)
                        requireView().findViewById<GridKeyValueView>(R.id.gridKeyValueView)
                            .add(vals[0], vals[1])
                }
            }
            return
        }
        if (myOrder.summaries.isNotEmpty()) {
            for (summary in myOrder.summaries) {
                val nAnswer = StringBuilder()
                val question = summary.question
                // Summaries with no answers are skipped. The type checks run before the
                // answer-count checks, so a DESCRIPTION summary shows only its first answer even
                // when it has several.
                if (summary.answers.isNotEmpty()) when {
                    // ADDRESS, UPLOAD and REGION summaries add no row here; the address row comes
                    // from addressType above.
                    summary.type.eqIc("ADDRESS") -> {
                    }
                    summary.type.eqIc("UPLOAD") -> {
                    }
                    summary.type.eqIc("REGION") -> {
                    }
                    summary.type.eqIc("DATETIME") -> {
                        // The DATETIME row ignores the summary's own answers and formats the
                        // order's startDateTime as a Persian date.
                        requireView().findViewById<GridKeyValueView?>(R.id.gridKeyValueView)!!
                            .add(
                                question,
                                myOrder.startDateTime.toPersianDateTimeStringWithMonthNameAndDayOfWeek()
                            )
                    }
                    summary.type.eqIc("DESCRIPTION") -> {
                        val ans = summary.answers[0].value
                        requireView().findViewById<GridKeyValueView?>(R.id.gridKeyValueView)!!
                            .add(question, ans)
                    }
                    summary.answers.size == 1 -> requireView().findViewById<GridKeyValueView?>(R.id.gridKeyValueView)!!
                        .add(question, summary.answers[0].value)
                    else -> {
                        // Several answers are joined with the "، " separator, with no separator
                        // after the last one: answers A, B, C become "A، B، C".
                        for (i in summary.answers.indices) {
                            nAnswer.append(summary.answers[i].value)
                            if (i < summary.answers.size - 1) nAnswer.append("، ")
                        }
                        requireView().findViewById<GridKeyValueView?>(R.id.gridKeyValueView)!!
                            .add(question, nAnswer.toString())
                    }
                }
            }
        }
    }

    internal fun trackingCode(myOrder: MyOrder) {
        requireView().findViewById<MyTextView>(R.id.tvTrackingCode).text = myOrder.trackingCode
    }

    internal fun status(myOrder: MyOrder) {
        // tvStatus is looked up inside the orderTitle view, so a view with the same id elsewhere
        // in the layout is not picked up.
        requireView().findViewById<View>(R.id.orderTitle)
            .findViewById<MyTextView>(R.id.tvStatus).text = myOrder.toPersianStatus
    }

    internal fun title(myOrder: MyOrder) {
        // The subtitle is shown in brackets after the title, as in "Cleaning (Home)".
        requireView().findViewById<View>(R.id.orderTitle)
            .findViewById<MyTextView>(R.id.tvTitle).text =
            myOrder.title + " (" + myOrder.subTitle + ")"
    }

    internal fun toolbar(myOrder: MyOrder) {
        val toolbar = requireView().findViewById<SanaOrderDetailsToolbar>(R.id.toolbar)
        // The cancel action is built first because the cancel click listener below takes it along
        // with the toolbar, this fragment and the order.
        val o1 = CancelOrderAction(toolbar, this, myOrder)
        toolbar.showLine(false)
        toolbar.setOnBackPressedListener(object : SanaOrderDetailsToolbar.OnBackPressedListener{
            override fun onBackPressed() {
                // Back on the toolbar goes through the activity's own back handling, not straight
                // to finish().
                activity?.onBackPressed()
            }
        })
        // The rebroadcast listener gets the same toolbar, fragment and order as the cancel
        // listener.
        toolbar.setOnRebroadcastClickListener(RebroadcastClickListener(toolbar, this, myOrder))
        toolbar.setOnOrderCancelClickListener(
            CancelOrderClickListener(
                toolbar,
                o1,
                this,
                myOrder
            )
        )
    }
}
