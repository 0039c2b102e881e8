/*
 * Shows the detail page of one order and redraws it from the shared view model's order on every
 * non-null emission: the header, tracking code, summary grid, price block, payment switch,
 * agreement section, the quote list and the list of withdrawn pros. Requests to accept or reject a
 * quote come from the confirmation sheets' callbacks, or as an AcceptQuoteEvent on the event bus,
 * and all go to the view model. The fragment observes the view model's result streams to update
 * the quote list, notifications and the host's full-screen progress. The toolbar's cancel and
 * rebroadcast actions open bottom sheets through one presenter and call OrderDetailLoader
 * directly. myOrder must be set by the first emission before any render helper or toolbar or
 * result callback runs, since they all read it.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import com.ixridex.a4client.R
import com.ixridex.a4client.enums.AddressType
import com.ixridex.a4client.enums.OrderStatus
import com.ixridex.a4client.events.AcceptQuoteEvent
import com.ixridex.a4client.events.RefreshOrdersListEvent
import com.ixridex.a4client.extensions.childes
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.dpF
import com.ixridex.a4client.extensions.eqIc
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.isCredit
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.extensions.toPersianDateTimeStringWithMonthNameAndDayOfWeek
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.OrderDetailLoader
import com.ixridex.a4client.remote.models.error.MyOrderError
import com.ixridex.a4client.remote.models.error.ServerMessageError
import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.remote.models.response.ServerMessageResponse
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.BottomSheetPresenter
import com.ixridex.a4client.ui.common.widget.GridKeyValueView
import com.ixridex.a4client.ui.common.widget.InvoiceEmailView
import com.ixridex.a4client.ui.common.widget.MyLabeledSwitch
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.common.widget.toolbars.SanaOrderDetailsToolbar
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.ui.history.orderDetails.bottomsheets.AcceptQuoteConfirmationExpandedBottomSheet
import com.ixridex.a4client.ui.history.orderDetails.bottomsheets.CancelOrderBottomSheet
import com.ixridex.a4client.ui.history.orderDetails.bottomsheets.RejectQuoteConfirmationExpandedBottomSheet
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.OrderDetailsViewModel
import com.ixridex.a4client.utils.FeedbackUtil
import com.ixridex.a4client.utils.NotificationHelper

import com.github.angads25.toggle.interfaces.OnToggledListener
import com.github.angads25.toggle.model.ToggleableView

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Reaches OrderDetailActivity through hostActivity for progress, dialogs, back navigation and
 * reload. It implements both confirmation sheets' callbacks so those sheets can hand back the
 * chosen quote.
 */
class QuotesOrObsoleteAcharsFragment :
    BaseFragment<OrderDetailActivity>(R.layout.fragment_quotes_or_cancelled_by_pros),
    RejectQuoteConfirmationExpandedBottomSheet.Callback, AcceptQuoteConfirmationExpandedBottomSheet.Callback {

    /**
     * Set only by the order observer. Reading it before the first non-null emission throws
     * UninitializedPropertyAccessException. The cancel-quote handler and onActivityResult change
     * its lists in place instead of replacing it.
     */
    lateinit var myOrder: MyOrder
    var cancel_question_id = 0
    /**
     * Both toolbar actions, rebroadcast and cancel, show their sheets through this one presenter
     * on the child fragment manager.
     */
    internal var bottomSheetPresenter = BottomSheetPresenter()
    /**
     * Set to the first obsolete achar after a cancel that is not blocked. It is read and then
     * cleared to null only when the reload in onActivityResult succeeds.
     */
    var cancellerAcharToRemove: Achar? = null
    var choiceId: Int = 0
    /**
     * Koin resolves this against the host activity, so every fragment of OrderDetailActivity that
     * asks for it gets the same view model and the same order.
     */
    val viewModel: OrderDetailsViewModel by sharedViewModel()

    companion object {
        // Takes no arguments, because all order data comes from the shared view model rather than
        // from fragment arguments.
        fun newInstance(): QuotesOrObsoleteAcharsFragment {
            return QuotesOrObsoleteAcharsFragment()
        }
    }

    /**
     * Registration is paired with the unregister in onDestroyView. EventBus throws if the same
     * subscriber registers twice, so each created view must be destroyed before the next one
     * registers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        observers()
    }

    /**
     * Delivered on the main thread. It goes through the same path as the accept confirmation
     * sheet, so accept results show up in the acceptQuote observer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AcceptQuoteEvent) {
        onAcceptQuoteRequested(event.quote)
    }

    /**
     * Unregisters before the view is torn down, so no AcceptQuoteEvent arrives for a fragment that
     * has no view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)

        super.onDestroyView()
    }

    private fun observers() {
        // The order is assigned first because every helper after it reads myOrder. A new emission
        // redraws everything: the quote list, the obsolete list and the summary grid are cleared
        // before they are filled again.
        viewModel.myOrder.observe(viewLifecycleOwner, Observer { order ->
            order?.let {
                myOrder = it
                toolbar()
                showTitle()
                showStatus()
                showTrackingCode()
                parseSummary()
                priceDetails()
                checkPaymentMethod()
                checkAgreement(it)
                quotesTitle()
                showQuotes()
                obsoleteProsTitle()
                showObsoletePros()
            }
        })

        // it.vo carries the id of the rejected quote. Every status updates the progress overlay,
        // and only SUCCESS changes the quote list.
        viewModel.cancelQuote.observe(viewLifecycleOwner, Observer {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        toast(it.data!!.detail)
                        EventBus.getDefault().post(RefreshOrdersListEvent())
                        // The quote is removed from the data before quotesTitle runs, so the title
                        // counts only the quotes left. For example, with 3 quotes, one rejection
                        // sets the title from a count of 2.
                        myOrder.quotes.removeAll { quote -> quote.id == it.vo }
                        quotesTitle()
                        // Removes only the row view whose id equals the quote id, without
                        // rebuilding the rest of the list.
                        removeQuote(it.vo as Int)

                        // The order's notification is dismissed only once the last quote is gone.
                        if (myOrder.quotes.isEmpty()) NotificationHelper.dismissNotif(myOrder.id)
                    }
                    Status.ERROR -> {
                        FeedbackUtil.snackbar(
                            activity,
                            it.error?.detail
                                ?: getString(R.string.error_connecting),
                            isError = true
                        )
                    }
                    else -> {

                    }
                }
                // LOADING shows the overlay. SUCCESS, ERROR and any other status hide it.
                hostActivity.showFullProgress(
                    it.status == Status.LOADING
                )
            }
        })

        // On success the activity reloads as a whole rather than patching this view, because
        // accepting a quote moves the order to a new state.
        viewModel.acceptQuote.observe(viewLifecycleOwner, Observer {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        NotificationHelper.dismissNotif(myOrder.id)
                        EventBus.getDefault().post(RefreshOrdersListEvent())
                        hostActivity.reloadActivity()
                    }
                    Status.ERROR -> {
                        FeedbackUtil.snackbar(
                            activity,
                            it.error?.detail
                                ?: getString(R.string.error_connecting),
                            isError = true
                        )
                    }
                    else -> {

                    }
                }

                hostActivity.showFullProgress(
                    it.status == Status.LOADING
                )
            }
        })

        // Runs only for a non-null result of getContentIfNotHandled. Results other than SUCCESS
        // leave the invoice view as it is.
        viewModel.invoice.observe(viewLifecycleOwner, Observer { resource ->
            resource?.getContentIfNotHandled()?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        // The invoice view is shown on every success. Its message is filled in
                        // only when an invoice is needed.
                        requireView().findViewById<InvoiceEmailView>(R.id.invoiceMail)?.show()
                        it.data!!.apply {
                            if (isInvoiceNeeded) {
                                requireView().findViewById<InvoiceEmailView>(R.id.invoiceMail)
                                    ?.showMessage(isInvoiceSent, invoiceEmail)
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * The parameter hides the property of the same name. The check `== true` turns a null
     * isAgreementNeeded into false, so null and false are handled the same way.
     */
    private fun checkAgreement(myOrder: MyOrder) {
        requireView().findViewById<LinearLayout>(R.id.agreementPack)
            .showGone(myOrder.isAgreementNeeded == true)
    }

    /**
     * Only the quote id goes to the view model. The outcome arrives through the acceptQuote
     * observer.
     */
    override fun onAcceptQuoteRequested(quote: Quote) {
        viewModel.acceptQuote(quote.id)
    }

    /**
     * The outcome arrives through the cancelQuote observer, which removes the quote by the id sent
     * here.
     */
    override fun onRejectQuoteRequested(quote: Quote) {
        viewModel.cancelQuote(quote.id)
    }

    /**
     * Scans the container for a child whose view id equals quoteId. If none matches, the index
     * stays -1 and nothing is removed.
     */
    private fun removeQuote(quoteId: Int) {
        var quoteIndex = -1

        val quotesContainer = requireView().findViewById<LinearLayout>(R.id.quotesContainer)
        for (i in quotesContainer.childes()) {
            if (i.id == quoteId) {
                quoteIndex = quotesContainer.indexOfChild(i)
                break
            }
        }

        if (quoteIndex != -1) {
            // The transition is started before the removal, so the layout change that follows is
            // animated.
            TransitionManager.beginDelayedTransition(requireView().findViewById<LinearLayout>(R.id.quotesContainer), AutoTransition())
            requireView().findViewById<LinearLayout>(R.id.quotesContainer).removeViewAt(quoteIndex)
        }
    }

    override fun onRejectQuoteBottomSheetDismiss() {

    }

    /**
     * Runs on every emission. For the five listed statuses switchHider is hidden; for any other
     * status it is shown.
     */
    private fun checkPaymentMethod() {
        myOrder.apply {
            if (status.eqIc(OrderStatus.in_progress.toString()) ||
                status.eqIc(OrderStatus.achar_received.toString()) ||
                status.eqIc(OrderStatus.achar_pending.toString()) ||
                status.eqIc(OrderStatus.admin_approved_pending.toString()) ||
                status.eqIc(OrderStatus.registered.toString())
                ) {
                requireView().findViewById<TextView>(R.id.switchHider).gone()
            } else {
                requireView().findViewById<TextView>(R.id.switchHider).show()
            }
            // The switch starts on when the order's payment method is credit.
            requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)
                .setOn(paymentMethod.isCredit())
            requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)
                .setOnToggledListener(object :
                    OnToggledListener {
                    // Only turning the switch on does anything here. It opens a confirmation
                    // dialog, and turning it off has no effect in this listener.
                    override fun onSwitched(labeledSwitch: ToggleableView?, isOn: Boolean) {
                        if (isOn) {
                            hostActivity.showCustomDialogFragment(
                                "مبلغ سفارش از طریق اعتبار شما پرداخت خواهد شد",
                                "آیا اطمینان دارید؟",
                                null,
                                "تایید" to View.OnClickListener {
                                }, "لغو" to View.OnClickListener {
                                    // The cancel button closes the dialog through back navigation,
                                    // then turns the switch off again.
                                    hostActivity.onBackPressed()
                                    requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)
                                        .setOn(false)
                                }
                            )
                        }
                    }
                })

            // Each call replaces the earlier touch listener. Down and button-press events return
            // false so the switch still receives them. Every other action, including up, is
            // reported as consumed.
            requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)
                .setOnTouchListener { v, event ->
                    if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_BUTTON_PRESS) return@setOnTouchListener false
                    if (event.action == MotionEvent.ACTION_UP) {
                        return@setOnTouchListener true
                    }
                    true
                }
        }
    }

    /**
     * A zero price hides the price and discount rows, collapses both guidelines to 0 and shows the
     * agreement text instead of a number. The text uses the discount variant when hasDiscount() is
     * true.
     */
    private fun priceDetails() {
        if (myOrder.price == 0) {
            requireView().findViewById<Group>(R.id.discountGroup).gone()
            requireView().findViewById<Group>(R.id.priceGroup).gone()
            requireView().findViewById<MyTextView>(R.id.tvTooman).gone()
            requireView().findViewById<Guideline>(R.id.guideline1)?.setGuidelinePercent(0f)
            requireView().findViewById<Guideline>(R.id.guideline2)?.setGuidelinePercent(0f)
            requireView().findViewById<MyTextView>(R.id.priceForYou)
                ?.text = if (myOrder.hasDiscount()) getString(R.string.agreementally_with_discount) else getString(
                R.string.agreementally
            )
        } else {
            // mutate() gives this view its own drawable state, so changing the corner radii does
            // not affect other views that share the same background resource.
            val shape = requireView().findViewById<View>(R.id.greenView)?.background?.mutate() as? GradientDrawable?
            requireView().findViewById<MyTextView>(R.id.priceForYou)?.text =
                "${(myOrder.price - myOrder.discount).sep()}"
            if (myOrder.discount > 0) {
                // Guidelines at 0.33 and 0.66 split the row into three columns: total, discount
                // and the net price.
                requireView().findViewById<Guideline>(R.id.guideline1)?.setGuidelinePercent(0.33f)
                requireView().findViewById<Guideline>(R.id.guideline2)?.setGuidelinePercent(0.66f)
                requireView().findViewById<Group>(R.id.discountGroup).show()
                requireView().findViewById<Group>(R.id.priceGroup).show()
                requireView().findViewById<MyTextView>(R.id.tvTotalPrice)?.text =
                    "${myOrder.price.sep()}"
                requireView().findViewById<MyTextView>(R.id.tvDiscount)?.text =
                    "${myOrder.discount.sep()}"
                if (shape != null) {
                    // The eight values are x/y radius pairs for the top-left, top-right,
                    // bottom-right and bottom-left corners. The first four zeros make the top
                    // corners square and leave the bottom corners rounded at 4dp.
                    shape.cornerRadii =
                        FloatArray(8) { i: Int -> if (i < 4) 0f else dpF(4) }
                }
            } else {
                requireView().findViewById<Guideline>(R.id.guideline1).setGuidelinePercent(0f)
                requireView().findViewById<Guideline>(R.id.guideline2).setGuidelinePercent(0f)
                requireView().findViewById<Group>(R.id.discountGroup).gone()
                requireView().findViewById<Group>(R.id.priceGroup).gone()
                if (shape != null) {
                    // With no discount row above it, all four corners are rounded at 4dp.
                    shape.cornerRadii =
                        FloatArray(8) { i: Int -> dpF(4) }
                }
            }
            requireView().findViewById<View>(R.id.greenView)?.background = shape
        }
    }

    /**
     * Fills the key/value grid. The address row comes first, then rows parsed from the description
     * text when there are no summaries, or otherwise one row per summary.
     */
    private fun parseSummary() {
        val showSummaryGrid = fun() {
            requireView().findViewById<GridKeyValueView>(R.id.gridKeyValueView)?.show()
        }
        val defaultLambda = fun() {
            // Requires addressType to be non-null, and address to be non-null when the type
            // matches either case below. Any other type adds no address row.
            val addressType = myOrder.addressType!!.lowercase(Locale.getDefault())
            when {
                addressType.eqIc(AddressType.submit.toString()) -> {
                    requireView().findViewById<GridKeyValueView>(R.id.gridKeyValueView).add(
                        "\u0645\u062d\u0644 \u0627\u0646\u062c\u0627\u0645 \u0633\u0641\u0627\u0631\u0634",
                        myOrder.address!!.address
                    )
                }
                addressType.eqIc(AddressType.introduction.toString()) -> {
                    requireView().findViewById<GridKeyValueView>(R.id.gridKeyValueView).add(
                        "\u0645\u062d\u0644 \u0645\u0631\u0627\u062c\u0639\u0647 \u0634\u0645\u0627",
                        myOrder.address!!.region?.name
                    )
                }
            }
        }
        // The address row is added before any summary row. A repeated order redraws the rows
        // rather than adding them again.
        requireView().findViewById<GridKeyValueView>(R.id.gridKeyValueView).removeAllViews()
        defaultLambda()
        showSummaryGrid()

        // Used only when there are no summaries. Lines are split on newlines, with trailing empty
        // lines dropped, and each line that contains a colon is split on ":". A line becomes a row
        // only if exactly two parts remain. "Size: Large" gives the key "Size" and the value "
        // Large" with its space kept. "a:b:c" gives three parts and is skipped. "key:" keeps only
        // "key" after trailing empty parts are dropped, so it is skipped too.
        if (myOrder.summaries.isEmpty() && !myOrder.description.isNullOrBlank()) {
            myOrder.description.split("\n".toRegex()).dropLastWhile { line -> line.isEmpty() }.toTypedArray().forEach {
                if (it.contains(":")) {
                    it.split(":".toRegex()).dropLastWhile { part -> part.isEmpty() }.toTypedArray().apply {
                        if (size == 2) {
                            requireView().findViewById<GridKeyValueView>(R.id.gridKeyValueView)
                                .add(
                                    get(0),
                                    get(1)
                                )
                        }
                    }
                }
            }

            // Stops here, since the summary loop below has nothing to add when summaries are
            // empty.
            return
        }

        if (myOrder.summaries.isNotEmpty()) {
            for (summary in myOrder.summaries) {
                val question = summary.question

                // Summaries with no answers add no row. ADDRESS, UPLOAD and REGION types also add
                // none.
                if (summary.answers.isNotEmpty()) {
                    if (summary.type.eqIc("ADDRESS") ||
                        summary.type.eqIc("UPLOAD") ||
                        summary.type.eqIc("REGION")
                    ) {

                    } else if (summary.type.eqIc("DATETIME")) {
                        // A DATETIME row shows the order's startDateTime, not the answer value.
                        requireView().findViewById<GridKeyValueView>(R.id.gridKeyValueView).add(
                            question,
                            myOrder.startDateTime.toPersianDateTimeStringWithMonthNameAndDayOfWeek()
                        )
                    } else if (summary.type.eqIc("DESCRIPTION")) {
                        // Only the first answer is shown, even if a DESCRIPTION summary has more
                        // than one.
                        val answer = summary.answers[0].value
                        requireView().findViewById<GridKeyValueView>(R.id.gridKeyValueView).add(
                            question,
                            answer
                        )
                    } else {
                        if (summary.answers.size == 1) {
                            requireView().findViewById<GridKeyValueView>(R.id.gridKeyValueView).add(
                                question,
                                summary.answers[0].value
                            )
                        } else {
                            // Joins the answers with the separator string placed between them and
                            // none after the last. For example, answers A, B and C give A,
                            // separator, B, separator, C.
                            val answers = StringBuilder()
                            for (j in summary.answers.indices) {
                                answers.append(summary.answers[j].value)
                                if (j < summary.answers.size - 1) {
                                    answers.append("\u060c ")
                                }
                            }
                            requireView().findViewById<GridKeyValueView>(R.id.gridKeyValueView).add(
                                question,
                                answers.toString()
                            )
                        }
                    }
                }
            }
        }
    }

    private fun showTrackingCode() {
        requireView().findViewById<MyTextView>(R.id.tvTrackingCode).text = myOrder.trackingCode
    }

    /**
     * The list is cleared and rebuilt from obsoleteAchars on each call. The container is shown
     * only when at least one view is added, and this method never hides it.
     */
    private fun showObsoletePros() {
        val acharFactory = FetchScoresForAchar(this)
        val acharViewProvider = ObsoleteProViewFactory(this, acharFactory)

        requireView().findViewById<LinearLayout>(R.id.obsoleteProsContainer).removeAllViews()

        for (achar in myOrder.obsoleteAchars) {
            val view = acharViewProvider(achar)
            requireView().findViewById<LinearLayout>(R.id.obsoleteProsContainer)?.addView(view)
            requireView().findViewById<LinearLayout>(R.id.obsoleteProsContainer)?.show()
        }
    }

    /**
     * The list is cleared and rebuilt from myOrder.quotes on each call, so its rows match the
     * current list of quotes.
     */
    private fun showQuotes() {
        val quoteFactory = OpenAcharProfileAction(this)
        val quoteViewProvider = QuoteViewFactory(this, quoteFactory)

        requireView().findViewById<LinearLayout>(R.id.quotesContainer).removeAllViews()

        for (quote in myOrder.quotes) {
            val view = quoteViewProvider(quote)
            // The bottom margin is set after addView, because the container supplies LinearLayout
            // params to a child that was added without any.
            requireView().findViewById<LinearLayout>(R.id.quotesContainer).addView(view)
            (view.layoutParams as? LinearLayout.LayoutParams?)?.bottomMargin = dp(16)
        }
    }

    /**
     * Acts only when the list is empty: it hides the header and clears the title. A list that is
     * not empty leaves both unchanged.
     */
    private fun obsoleteProsTitle() {
        if (myOrder.obsoleteAchars.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.obsoleteProsHeader)?.gone()
            requireView().findViewById<MyTextView>(R.id.tvObsoleteProsTitle)?.text = ""
        }
    }

    /**
     * With quotes, the title is note_quote formatted with the count, so 2 quotes give "2". With no
     * quotes but obsolete achars or a cancelled order, the title is blank. Otherwise it is
     * quote_list_title.
     */
    private fun quotesTitle() {
        if (myOrder.quotes.isNotEmpty()) {
            requireView().findViewById<MyTextView>(R.id.tvQuoteTitle).text =
                "${
                    String.format(
                        getString(R.string.note_quote),
                        myOrder.quotes.size.toString()
                    )
                }"
        } else if (myOrder.obsoleteAchars.isNotEmpty() || myOrder.isCancelled()) {
            requireView().findViewById<MyTextView>(R.id.tvQuoteTitle).text = ""
        } else {
            requireView().findViewById<MyTextView>(R.id.tvQuoteTitle).text =
                getString(R.string.quote_list_title)
        }
    }

    /**
     * When there are no quotes and no obsolete achars, the status text is left unchanged.
     */
    private fun showStatus() {
        if (myOrder.quotes.isNotEmpty()) {
            requireView().findViewById<View>(R.id.orderTitle).findViewById<MyTextView>(R.id.tvStatus).text =
                "متخصص شما پیدا شد"
        } else if (myOrder.obsoleteAchars.isNotEmpty()) {
            requireView().findViewById<View>(R.id.orderTitle).findViewById<MyTextView>(R.id.tvStatus).text =
                myOrder.toPersianStatus
        }
    }

    private fun showTitle() {
        requireView().findViewById<View>(R.id.orderTitle).findViewById<MyTextView>(R.id.tvTitle).text =
            "${myOrder.title} (${myOrder.subTitle})"
    }

    /**
     * Cancel is hidden when the order is done. Otherwise this method leaves its visibility as it
     * is. All listeners are replaced on each emission.
     */
    private fun toolbar() {
        val toolbar = requireView().findViewById<SanaOrderDetailsToolbar>(R.id.toolbar)
        if (myOrder.isDone()) {
            toolbar.showCancelOrder(false)
        }

        val cancelOrder = fun(
            surveyId: Long?,
            choiceId: Long?,
            explanation: String?
        ) {
            // The first obsolete achar is captured before the request, so the success handler
            // keeps the achar that was first when cancel was tapped.
            val cancellerAchar = myOrder.obsoleteAchars.firstOrNull()
            OrderDetailLoader.cancel(context, myOrder.id, surveyId, choiceId, explanation,
                object : OnServerResponseListener<ServerMessageResponse, ServerMessageError> {
                    override fun onSuccess(response: ServerMessageResponse) {
                        // If the cancel is blocked, the obsolete section is hidden. If not, the
                        // achar is remembered for onActivityResult and the page is left through
                        // back navigation.
                        if (response.isCancelBlocked) {
                            requireView().findViewById<LinearLayout>(R.id.obsoleteProsContainer)?.gone()
                            requireView().findViewById<LinearLayout>(R.id.obsoleteProsHeader)?.gone()
                        } else {
                            cancellerAcharToRemove = cancellerAchar
                            hostActivity.onBackPressed()
                        }
                    }

                    override fun loading(isLoading: Boolean) {
                        hostActivity.showFullProgress(
                            isLoading
                        )
                    }

                    override fun onError(error: ServerMessageError) {
                        FeedbackUtil.snackbar(
                            activity,
                            error.detail ?: getString(R.string.error_connecting), isError = true
                        )
                    }

                    override fun onFailure(error: Throwable) {
                        FeedbackUtil.snackbar(
                            activity,
                            getString(R.string.error_connecting), isError = true
                        )
                    }
                })
        }

        toolbar.showLine(false)
        toolbar.backPressedListener = object : SanaOrderDetailsToolbar.OnBackPressedListener {
            override fun onBackPressed() {
                activity?.onBackPressed()
            }
        }
        toolbar.rebroadcastListener = object : SanaOrderDetailsToolbar.OnRebroadcastClickListener { override fun onRebroadcastClick() {
            // The presenter keeps one sheet at a time, so repeated taps don't stack sheets.
            run {
                val fragment =
                    AddressConfirmationFragment(
                        "تغییر آدرس", myOrder.address, myOrder.addressType, object :
                            AddressConfirmationFragment.AddressCallback {
                            // The rebroadcast is sent only after the address is confirmed, and
                            // only when the order title is non-null, because the title is passed
                            // as an argument.
                            override fun onAddressSuccess() {
                                myOrder.apply {
                                    title?.let {
                                        OrderDetailLoader.rebroadcast(
                                            context,
                                            id,
                                            it,
                                            object :
                                                OnServerResponseListener<ServerMessageResponse, ServerMessageError> {
                                                override fun onError(error: ServerMessageError) {
                                                    FeedbackUtil.snackbar(
                                                        activity,
                                                        error.detail ?: getString(R.string.error_connecting), isError = true
                                                    )
                                                }

                                                override fun loading(isLoading: Boolean) {
                                                    hostActivity.showFullProgress(
                                                        isLoading
                                                    )
                                                }

                                                // The activity reloads first. The reminder
                                                // notification is sent only when the order, as held
                                                // before the reload, has obsolete achars or is
                                                // cancelled.
                                                override fun onSuccess(response: ServerMessageResponse) {
                                                    hostActivity.reloadActivity()
                                                    if (myOrder.obsoleteAchars.isNotEmpty() || myOrder.isCancelled()) {
                                                        NotificationHelper.sendAchartResRemind(
                                                            hostActivity,
                                                            OrderStatus.rebroadcast,
                                                            myOrder.id
                                                        )
                                                    }
                                                }

                                                override fun onFailure(error: Throwable) {
                                                    FeedbackUtil.snackbar(
                                                        activity,
                                                        getString(R.string.error_connecting), isError = true
                                                    )
                                                }
                                            })
                                    }
                                }
                            }
                        })
                bottomSheetPresenter.show(childFragmentManager, fragment)
            }
        } }

        toolbar.orderCancelListener = object : SanaOrderDetailsToolbar.OnOrderCancelClickListener { override fun onOrderCancelClick() {
            run {
                // cancelOrder runs only when both surveyId and choiceId are non-null. The
                // explanation may be null.
                bottomSheetPresenter.show(childFragmentManager,
                    CancelOrderBottomSheet(
                        myOrder.id, "عذرخواهي مي کنیم که خدماتمان نتوانست مشکل شما را 100% برطرف کند. لطفا" +
                                " با نظر سنجی از فعالیت مجموعه ما در آينه استفاده کنید تا در جهت بهبود " +
                                "خدمات ما کمک کنید.", onCancelClicked = { surveyId, choiceId, explanation ->
                            if (surveyId != null && choiceId != null)
                                cancelOrder(
                                    surveyId,
                                    choiceId,
                                    explanation
                                )
                        }
                    )
                )
            }
        } }
    }

    /**
     * Acts only on RESULT_OK with request code 1001. It reloads the order, but on success it
     * changes only the current myOrder. Errors and failures do nothing beyond the progress
     * overlay.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            OrderDetailLoader.load(context, myOrder.id,
                object : OnServerResponseListener<MyOrder, MyOrderError> {
                    override fun onError(error: MyOrderError) {

                    }

                    override fun loading(isLoading: Boolean) {
                        hostActivity.showFullProgress(isLoading)
                    }

                    override fun onFailure(error: Throwable) {

                    }

                    override fun onSuccess(response: MyOrder) {
                        // If an achar was remembered from a cancel, it is removed from the list,
                        // cleared, and the obsolete header and list are redrawn. Without a
                        // remembered achar, a successful reload changes nothing.
                        if (cancellerAcharToRemove != null) {
                            myOrder.obsoleteAchars.remove(cancellerAcharToRemove!!)
                            cancellerAcharToRemove = null
                            obsoleteProsTitle()
                            showObsoletePros()
                        }
                    }
                })
        }
    }
}
