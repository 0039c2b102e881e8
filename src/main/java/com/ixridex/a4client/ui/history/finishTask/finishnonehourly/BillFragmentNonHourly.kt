/*
 * Shows the bill for finishing a non-hourly order and lets the user pay by credit, top up credit
 * through a bank page, or finish with cash. The fragment reads the order, dastmozd and deductible
 * from a view model shared with its host activity, then asks the server for a price and lays out
 * the price breakdown from the reply. Toggling the payment switch is sent to the server, and the
 * screen only updates once that call succeeds. The continue button's current label decides whether
 * doTask finishes the task or starts a credit top-up. After returning from the bank page, onResume
 * runs the price inquiry again.
 */
package com.ixridex.a4client.ui.history.finishTask.finishnonehourly

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.ViewModelStoreOwner
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import com.ixridex.a4client.R
import com.ixridex.a4client.events.RefreshOrdersListEvent
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.getColorEx
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.isCredit
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.models.body.PaymentMethod
import com.ixridex.a4client.remote.models.body.PriceInquireBody
import com.ixridex.a4client.remote.models.body.TaskFinishBody
import com.ixridex.a4client.remote.models.response.PriceEnquiryResponse
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.common.widget.MyLabeledSwitch
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.TaskFinishNoneHourlyViewModel
import com.ixridex.a4client.utils.FeedbackUtil

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Works with the activity-scoped view model. The order LiveData must deliver before priceInquire
 * or doTask run, because both read the lateinit myOrder.
 */
class BillFragmentNonHourly :
    BaseFragment<FinishTaskNoneHourlyActivity>(R.layout.fragment_bill_taskfinish_nonehourly) {

    /**
     * Scoped to the host activity's ViewModelStore, so this fragment sees the same order, dastmozd
     * and deductible values that the activity's other screens set.
     */
    val viewModel by sharedViewModel<TaskFinishNoneHourlyViewModel>(from = { activity as ViewModelStoreOwner })

    /**
     * Extra cost added on top of the quoted price. It is sent in the inquiry and finish bodies and
     * included in the total and in the top-up amount.
     */
    private var deductible = 0
    private var dastmozd = 0
    /**
     * Copied from the latest price reply. Together with isCredit it picks the button label and
     * whether the bank choice is shown.
     */
    private var haveCredit = false
    private lateinit var myOrder: MyOrder
    /**
     * Seeded from the order's payment method, then replaced by the switch position after the
     * server accepts a change.
     */
    private var isCredit: Boolean = true
    /**
     * Stays null until the first successful inquiry, and doTask does nothing while it is null.
     */
    var enquiryResponse: PriceEnquiryResponse? = null

    /**
     * Starts as true so the first onResume fetches a price. It is set to true again after a bank
     * redirect so the credit is refreshed when the user comes back.
     */
    private var shouldCallPriceEnquiryAfterResume: Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar()
        observers()
    }

    private fun observers() {
        // The cached values only change the next inquiry and rendering; they do not trigger a new
        // inquiry by themselves.
        viewModel.deductible.observe(viewLifecycleOwner) { deductible = it }

        viewModel.dastmozd.observe(viewLifecycleOwner) {
            dastmozd = it
        }

        // Each non-null order rebuilds the header, sets the switch, and sets the credit versus
        // cash visibility from the order's own payment method.
        viewModel.myOrder.observe(viewLifecycleOwner) {
            if (it != null) {
                myOrder = it
                isCredit = it.paymentMethod.isCredit()
                requireView().findViewById<MyTextView>(R.id.title).text = it.title
                // Reads the first subcategory, as the inquiry and finish bodies also do.
                requireView().findViewById<MyTextView>(R.id.subtitle).text = "(${it.subCategories[0].title})"
                requireView().findViewById<MyTextView>(R.id.tvTrackingCode).text = myOrder.trackingCode
                paymentMethod()
                (requireView().findViewById<View>(R.id.userCreditLayout)).showGone(isCredit)
                (requireView().findViewById<ConstraintLayout>(R.id.cashPaymentNotice)).showGone(!isCredit)
                (requireView().findViewById<MyTextView>(R.id.tvCashBack)).showGone(!isCredit)
                (requireView().findViewById<View>(R.id.bankLayout)).showGone(isCredit)
                requireView().findViewById<MyTextView>(R.id.finishTaskNotice).setText(if (isCredit) R.string.credit_warning else R.string.cash_warning)

                // Runs on every order emission, so the listeners are installed again and point at
                // the latest myOrder.
                listeners()
            }
        }

        // Unlike the other observers, this one peeks at the event instead of consuming it, then
        // calls removePriceValue once it has been handled.
        viewModel.price.observe(viewLifecycleOwner) { event ->
            event?.let { price ->
                price.peekContent()?.let { resource ->
                    when (resource.status) {
                        Status.SUCCESS -> {
                            enquiryResponse = resource.data!!
                            // Stored first so doTask can later reuse the same price, achar price
                            // and current credit that were shown.
                            enquiryResponse?.let { priceDetails(it) }
                        }
                        Status.ERROR -> {
                            FeedbackUtil.snackbar(
                                activity,
                                getString(R.string.error_connecting),
                                "تلاش دوباره",
                                isError = true,
                                callback = {
                                    if (isAdded) {
                                        // The retry is guarded by isAdded because the snackbar
                                        // action can fire after the fragment is detached.
                                        priceInquire()
                                    }
                                }
                            )
                        }
                        else -> {
                        }
                    }
                    (hostActivity.findViewById<FrameLayout>(R.id.progressViewDimBack)).showGone(resource.status == Status.LOADING)
                    // Runs for every status, including LOADING, after the dim overlay has been
                    // updated.
                    viewModel.removePriceValue()
                }
            }
        }

        viewModel.paymentMethod.observe(viewLifecycleOwner) { event ->
            event?.apply {
                // getContentIfNotHandled makes each switch result act only once, even if the
                // observer is attached again.
                getContentIfNotHandled()?.let { resource ->
                    when (resource.status) {
                        Status.SUCCESS -> {
                            // The switch already shows the new position, so the confirmed method
                            // is read from it rather than from the response.
                            isCredit = requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment).isOn
                            (requireView().findViewById<View>(R.id.bankLayout)).showGone(isCredit && !haveCredit)
                            // Only visibility changes made after this call are animated; the
                            // bankLayout change just above is applied without animation.
                            TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.constraintLayout), AutoTransition())
                            (requireView().findViewById<View>(R.id.userCreditLayout)).showGone(isCredit)
                            (requireView().findViewById<ConstraintLayout>(R.id.cashPaymentNotice)).showGone(!isCredit)
                            (requireView().findViewById<MyTextView>(R.id.tvCashBack)).showGone(!isCredit)
                            requireView().findViewById<MyTextView>(R.id.finishTaskNotice).setText(if (isCredit) R.string.credit_warning else R.string.cash_warning)
                            // Writes back "credit" or "cash" so the cached order agrees with the
                            // switch when it emits again and isCredit() is re-evaluated.
                            viewModel.myOrder.value!!.paymentMethod =
                                if (isCredit) "credit" else "cash"
                            updateButtonText()
                        }
                        Status.ERROR -> {
                            FeedbackUtil.snackbar(
                                activity,
                                getString(R.string.error_connecting),
                                isError = true
                            )
                            // On failure the switch is flipped back to its previous position so it
                            // matches the method still on the server.
                            requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)?.apply {
                                isOn = !requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment).isOn
                            }
                        }
                        else -> {
                        }
                    }
                    (hostActivity.findViewById<FrameLayout>(R.id.progressViewDimBack)).showGone(resource.status == Status.LOADING)
                }
            }
        }

        // Both bank top-up observers work the same way: on success they open the returned redirect
        // address in a viewer app, and on error they show the server's detail or a retry that
        // reruns doTask.
        viewModel.chargeCreditMellat.observe(viewLifecycleOwner) { event ->
            event?.apply {
                getContentIfNotHandled()?.let { resource ->
                    when (resource.status) {
                        Status.SUCCESS -> {
                            val responseMellat = resource.data!!
                            val uri = Uri.parse(responseMellat.redirectAddress)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                            // Makes the next onResume, usually when the user returns from the bank
                            // page, fetch a fresh price and credit.
                            shouldCallPriceEnquiryAfterResume = true
                        }
                        Status.ERROR -> {
                            val detail = resource.error?.detail
                            if (detail != null) {
                                FeedbackUtil.snackbar(activity = hostActivity, text = detail, isError = true)
                            }
                            else {
                                FeedbackUtil.snackbar(
                                    hostActivity,
                                    getString(R.string.error_connecting),
                                    "تلاش مجدد",
                                    isError = true,
                                    callback = { if (isAdded) { doTask() ; } }
                                )
                            }
                        }
                        else -> {
                        }
                    }
                    (hostActivity.findViewById<FrameLayout>(R.id.progressViewDimBack)).showGone(resource.status == Status.LOADING)
                }
            }
        }

        viewModel.chargeCreditSaman.observe(viewLifecycleOwner) { event ->
            event?.apply {
                getContentIfNotHandled()?.let { resource ->
                    when (resource.status) {
                        Status.SUCCESS -> {
                            val responseSaman = resource.data!!
                            val uri = Uri.parse(responseSaman.redirectAddress)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                            shouldCallPriceEnquiryAfterResume = true
                        }
                        Status.ERROR -> {
                            val detail = resource.error?.detail
                            if (detail != null) {
                                FeedbackUtil.snackbar(activity = hostActivity, text = detail, isError = true)
                            }
                            else {
                                FeedbackUtil.snackbar(
                                    hostActivity,
                                    getString(R.string.error_connecting),
                                    "تلاش مجدد",
                                    isError = true,
                                    callback = { if (isAdded) { doTask() ; } }
                                )
                            }
                        }
                        else -> {
                        }
                    }
                    (hostActivity.findViewById<FrameLayout>(R.id.progressViewDimBack)).showGone(resource.status == Status.LOADING)
                }
            }
        }

        // A finished task closes the host activity and posts RefreshOrdersListEvent so order lists
        // can reload.
        viewModel.taskFinish.observe(viewLifecycleOwner) { event ->
            event?.apply {
                getContentIfNotHandled()?.let { resource ->
                    when (resource.status) {
                        Status.SUCCESS -> {
                            toast(R.string.task_finish_is_successful)
                            // finish() does not stop this block, so the event below is still
                            // posted.
                            hostActivity.finish()
                            EventBus.getDefault().post(RefreshOrdersListEvent())
                        }
                        Status.ERROR -> {
                            val detail = resource.error?.detail
                            if (detail != null) {
                                FeedbackUtil.snackbar(activity = hostActivity, text = detail, isError = true)
                            }
                            else {
                                FeedbackUtil.snackbar(
                                    hostActivity,
                                    getString(R.string.error_connecting),
                                    "تلاش مجدد",
                                    isError = true,
                                    callback = { if (isAdded) { doTask() ; } }
                                )
                            }
                        }
                        else -> {
                        }
                    }
                    (hostActivity.findViewById<FrameLayout>(R.id.progressViewDimBack)).showGone(resource.status == Status.LOADING)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (shouldCallPriceEnquiryAfterResume) {
            // The flag is cleared before the inquiry, so the first show and one return from the
            // bank page each trigger only one price inquiry.
            shouldCallPriceEnquiryAfterResume = false
            priceInquire()
        }
    }

    /**
     * Uses the lateinit myOrder, so it must only run after the order observer has fired. It is
     * called from onResume and from the price retry action.
     */
    internal fun priceInquire() {
        val priceInquireBody = PriceInquireBody(
            mutableListOf(myOrder.subCategories[0].id),
            myOrder.startDateTime, myOrder.endDateTime,
            myOrder.id.toString(), dastmozd.toString(), deductible, myOrder.trackingCode,
            myOrder.male, myOrder.female, myOrder.noGender
        )
        viewModel.priceEnquireForTaskFinish(priceInquireBody)
    }

    /**
     * Example: acharPrice 120000, price 100000, deductible 5000 gives discount 20000, total
     * 105000, and all three groups visible.
     */
    internal fun priceDetails(enq: PriceEnquiryResponse) {
        haveCredit = enq.haveCredit

        // A discount exists only when the base price is above the charged price; a zero or
        // negative difference hides the discount group.
        val hasDiscount = enq.acharPrice > enq.price
        val hasDeductible = deductible > 0

        requireView().findViewById<MyTextView>(R.id.dastmozdTv)?.let { it.text = (enq.acharPrice).sep() }
        requireView().findViewById<MyTextView>(R.id.discountTv)?.let { it.text = (enq.acharPrice - enq.price).sep() }
        requireView().findViewById<MyTextView>(R.id.hazinehTv)?.let { it.text = (deductible).sep() }

        (requireView().findViewById<Group>(R.id.discountGroup)).showGone(hasDiscount)
        (requireView().findViewById<Group>(R.id.dastmozdGroup)).showGone(hasDiscount || hasDeductible)
        (requireView().findViewById<Group>(R.id.hazinehGroup)).showGone(hasDeductible)

        // The guidelines split the breakdown row into columns. With both extra rows the columns
        // are at quarters, with one extra row at thirds (two guidelines meet), and with none all
        // collapse to 0.
        if (hasDiscount && hasDeductible) {
            requireView().findViewById<Guideline>(R.id.guideline1)?.setGuidelinePercent(0.25f)
            requireView().findViewById<Guideline>(R.id.guideline2)?.setGuidelinePercent(0.5f)
            requireView().findViewById<Guideline>(R.id.guideline3)?.setGuidelinePercent(0.75f)
        } else {
            if (hasDeductible) {
                requireView().findViewById<Guideline>(R.id.guideline1)?.setGuidelinePercent(0.33f)
                requireView().findViewById<Guideline>(R.id.guideline2)?.setGuidelinePercent(0.66f)
                requireView().findViewById<Guideline>(R.id.guideline3)?.setGuidelinePercent(0.66f)
            } else if (hasDiscount) {
                requireView().findViewById<Guideline>(R.id.guideline1)?.setGuidelinePercent(0.33f)
                requireView().findViewById<Guideline>(R.id.guideline2)?.setGuidelinePercent(0.33f)
                requireView().findViewById<Guideline>(R.id.guideline3)?.setGuidelinePercent(0.66f)
            } else {
                requireView().findViewById<Guideline>(R.id.guideline1)?.setGuidelinePercent(0f)
                requireView().findViewById<Guideline>(R.id.guideline2)?.setGuidelinePercent(0f)
                requireView().findViewById<Guideline>(R.id.guideline3)?.setGuidelinePercent(0f)
            }
        }

        requireView().findViewById<MyTextView>(R.id.tvCashBack)?.text = enq.paymentMethodNoticeNew
        requireView().findViewById<MyTextView>(R.id.tvCurrentCredit)?.text = (enq.currentCredit).sep()
        // The credit label and the amount turn green when the server reports enough credit and red
        // otherwise.
        if (haveCredit) {
            requireView().findViewById<MyTextView>(R.id.tvNotHaveCredit)?.text = "(کافی)"
            requireView().findViewById<MyTextView>(R.id.tvNotHaveCredit)?.setTextColor(context.getColorEx(R.color.green))
        } else {
            requireView().findViewById<MyTextView>(R.id.tvNotHaveCredit)?.text = "(کافی نیست)"
            requireView().findViewById<MyTextView>(R.id.tvNotHaveCredit)?.setTextColor(context.getColorEx(R.color.red))
        }
        requireView().findViewById<MyTextView>(R.id.tvCurrentCredit)?.setTextColor(if(haveCredit) context.getColorEx(R.color.green) else context.getColorEx(R.color.red))
        // The cash amount and the payable amount are both price plus deductible, for example
        // 100000 + 5000 = 105000.
        requireView().findViewById<MyTextView>(R.id.tvCashAmount)?.text = (enq.price + deductible).sep()
        requireView().findViewById<MyTextView>(R.id.urPriceTv)?.text = (enq.price + deductible).sep()
        (requireView().findViewById<View>(R.id.bankLayout)).showGone(isCredit && !haveCredit)
        updateButtonText()
    }

    private fun updateButtonText() {
        // The label sets what doTask does: credit with enough balance gives credit_payment, credit
        // without enough gives charge_credit, and cash gives task_finish.
        if (isCredit) requireView().findViewById<MyMaterialButton>(R.id.continueBtn)?.setText(if (haveCredit) R.string.credit_payment else R.string.charge_credit) else requireView().findViewById<MyMaterialButton>(R.id.continueBtn)?.setText(R.string.task_finish)
    }

    private fun onPaymentMethodChanged(myOrder: MyOrder, isMethodCredit: Boolean) {
        // Only sends the request. The UI is updated by the paymentMethod observer after the server
        // responds.
        viewModel.paymentMethod(myOrder.id, PaymentMethod(isMethodCredit))
    }

    private fun paymentMethod() {
        // Hides the switchHider view so the switch can be used once an order is loaded.
        requireView().findViewById<TextView>(R.id.switchHider)?.let { gone(it) }

        requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)?.apply {
            isOn = myOrder.paymentMethod.isCredit()
        }
    }

    private fun toolbar() {
        // Both the back and the close callbacks go back through the activity; close is hidden here
        // anyway.
        requireView().findViewById<SanaProgressToolbar>(R.id.toolbar).apply {
            showClose(false)
            showBack(true)
            setCallback(
                object : SanaProgressToolbar.Callback {
                    override fun onBackButtonPressed() {
                        activity?.onBackPressed()
                    }

                    override fun onCloseButtonPressed() {
                        activity?.onBackPressed()
                    }
                }
            )
        }
    }

    private fun listeners() {
        // The two bank boxes are kept opposite. Checking one clears the other, and clearing one
        // checks the other, so after the first touch exactly one stays checked. Setting a box to
        // the value it already has does not fire the listener again, so the two listeners do not
        // loop.
        requireView().findViewById<AppCompatCheckBox>(R.id.mellat).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<View>(R.id.bankLayout)?.apply {
                (findViewById<AppCompatCheckBox>(R.id.saman))?.isChecked = !isChecked
            }
        }

        requireView().findViewById<AppCompatCheckBox>(R.id.saman).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<View>(R.id.bankLayout)?.apply {
                (findViewById<AppCompatCheckBox>(R.id.mellat))?.isChecked = !isChecked
            }
        }

        requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)?.setOnToggledListener { _, isCreditMethod ->
            onPaymentMethodChanged(myOrder, isCreditMethod)
        }

        // keep the parent from stealing touches while the switch is dragged
        requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment).setOnTouchListener { v, _ ->
            v.parent?.requestDisallowInterceptTouchEvent(true)
            // Returning false lets the switch still get the touch for its own toggle handling.
            false
        }

        // Going back returns the user to the previous screen to change the price.
        requireView().findViewById<MyMaterialButton>(R.id.btnEditPrice).click {
            this.activity?.onBackPressed()
        }

        requireView().findViewById<MyMaterialButton>(R.id.continueBtn).click {
            doTask()
        }
    }

    /**
     * Does nothing until a price reply exists. The body carries the quoted price, the deductible
     * and the discount (acharPrice minus price) as strings.
     */
    internal fun doTask() {
        enquiryResponse?.let {
            val body = TaskFinishBody(
                mutableListOf(myOrder.subCategories[0].id),
                myOrder.startDateTime, myOrder.endDateTime,
                myOrder.id.toString(), it.price.toString(), deductible, (it.acharPrice - it.price).toString(),
                myOrder.trackingCode, isCredit
            )
            // The action is chosen by matching the button's current text against the three labels
            // that updateButtonText sets; any other text does nothing.
            when (requireView().findViewById<MyMaterialButton>(R.id.continueBtn)?.text) {
                getString(R.string.credit_payment) -> viewModel.taskFinish(myOrder.id, body)
                getString(R.string.charge_credit) -> {
                    // The top-up covers only the shortfall, for example 5000 + 100000 - 30000 =
                    // 75000. The mellat box picks chargeCreditMellat, and any other state uses
                    // chargeCreditSaman.
                    requireView().findViewById<View>(R.id.bankLayout).findViewById<AppCompatCheckBox>(R.id.mellat).let { mellat ->
                        if (mellat.isChecked) viewModel.chargeCreditMellat((deductible + it.price - it.currentCredit).toString()) else viewModel.chargeCreditSaman((deductible + it.price - it.currentCredit).toString())

                    }
                }
                getString(R.string.task_finish) -> { viewModel.taskFinish(myOrder.id, body) }
                else -> {}
            }
        }
    }
}
