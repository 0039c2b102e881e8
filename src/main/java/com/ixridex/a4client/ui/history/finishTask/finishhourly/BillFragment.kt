/*
 * Shows the bill for finishing an hourly order and runs its payment. A view model shared with the
 * host activity supplies the order, its start and end times and the results of network calls as
 * LiveData, which observers() turns into view updates. onResume requests a price enquiry, and its
 * result fills the price rows and, with the credit/cash switch, sets the continue button's text.
 * doTask reads that text to either finish the task or charge credit through one of two bank
 * gateways, whose page opens outside the app and causes a fresh enquiry on return.
 */
package com.ixridex.a4client.ui.history.finishTask.finishhourly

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
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.isCredit
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.extensions.toPersianDateTimeStringForServer
import com.ixridex.a4client.extensions.getColorEx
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
import com.ixridex.a4client.ui.viewmodels.TaskFinishHourlyViewModel
import com.ixridex.a4client.utils.FeedbackUtil
import com.ixridex.a4client.utils.FontSingleton

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class BillFragment : BaseFragment<FinishTaskHourlyActivity>(R.layout.fragment_bill_taskfinish_hourly) {
    /**
     * Scoped to the host activity's ViewModelStore, so this fragment sees the same order, times
     * and call results as anything else in the activity that asks for it this way.
     */
    val viewModel: TaskFinishHourlyViewModel by lazy {
        getSharedViewModel(from = { activity as ViewModelStoreOwner })
    }
    /**
     * Set only by the myOrder observer. priceInquire, doTask and the switch listener read it, so
     * calling them before an order has arrived throws UninitializedPropertyAccessException.
     */
    private lateinit var myOrder: MyOrder
    /**
     * True means online credit payment and false means cash. It starts from the order's payment
     * method and follows the switch after each successful update.
     */
    private var isCredit = true
    /**
     * Taken from the last successful enquiry. It tells whether the current credit covers the
     * price, which picks the button text and whether the bank picker shows.
     */
    private var haveCredit = false
    /**
     * Start and end times in milliseconds, copied from the view model. A null emission keeps the
     * previous value.
     */
    private var startMillis = 0L
    private var endMillis = 0L
    /**
     * Starts true so the first resume runs an enquiry. The gateway observers set it again before
     * leaving for the bank page.
     */
    private var shouldCallPriceEnquiryAfterResume = true
    /**
     * Last successful enquiry. doTask checks isInitialized before using it.
     */
    private lateinit var enquiryResponse: PriceEnquiryResponse


    /**
     * The toolbar is set up before the observers so its callbacks exist before any data arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar()

        observers()

    }

    private fun observers() {
        viewModel.myOrder.observe(viewLifecycleOwner) { myOrder: MyOrder? ->
            if (myOrder != null) {
                this.myOrder = myOrder
                isCredit = myOrder.paymentMethod.isCredit()

                requireView().findViewById<MyTextView>(R.id.title).text =
                    myOrder.title
                requireView().findViewById<MyTextView>(R.id.subtitle).text =
                    "(${myOrder.subCategories[0].title})"
                paymentMethod()

                // Credit shows the user's credit block, and cash shows the cash notice instead.
                requireView().findViewById<View>(R.id.userCreditLayout).showGone(isCredit)
                requireView().findViewById<ConstraintLayout>(R.id.cashPaymentNotice).showGone(!isCredit)
                requireView().findViewById<View>(R.id.bankLayout).showGone(isCredit)
                requireView().findViewById<MyTextView>(R.id.finishTaskNotice)
                    .setText(if (isCredit) R.string.credit_warning else R.string.cash_warning)

                // Listeners are wired only once an order exists, because the switch listener
                // passes the lateinit myOrder.
                listeners()
            }


        }
        // Unlike the other results, this one is read with peekContent rather than
        // getContentIfNotHandled. removePriceValue is then called once the overlay is updated.
        viewModel.price.observe(viewLifecycleOwner, { event ->
            event?.peekContent()?.let {
                when (it.status) {

                    Status.SUCCESS -> {
                        // SUCCESS is expected to carry data, and a null here throws.
                        enquiryResponse = it.data!!
                        priceDetails(enquiryResponse)

                    }
                    Status.ERROR -> FeedbackUtil.snackbar(
                        activity,
                        getString(R.string.error_connecting),
                        "تلاش مجدد", true
                    ) {
                        // The retry may fire after the fragment is detached. Without the isAdded
                        // guard, requireView inside priceInquire would throw.
                        if (isAdded)
                            priceInquire()
                    }
                    else -> {}
                }
                // The dim overlay is visible only while the status is LOADING. Any other status
                // hides it.
                hostActivity.findViewById<FrameLayout>(R.id.progressViewDimBack).showGone(
                    it.status == Status.LOADING
                )
                viewModel.removePriceValue()
            }

        })

        // By the time this arrives, the user has already flipped the switch. On success the switch
        // state is adopted, and on error it is flipped back so it matches the server again.
        viewModel.updatePaymentMethod.observe(
            viewLifecycleOwner

        ) {
            it?.getContentIfNotHandled()?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        // Read from the switch rather than the response, because the request
                        // carried only the switch value.
                        isCredit = requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment).isOn
                        requireView().findViewById<View>(R.id.bankLayout).showGone(
                            isCredit && !haveCredit)

                        // Animates the visibility changes made just below within the constraint
                        // layout.
                        TransitionManager.beginDelayedTransition(
                            requireView().findViewById<ConstraintLayout>(R.id.constraintLayout),
                            AutoTransition()
                        )
                        requireView().findViewById<View>(R.id.userCreditLayout).showGone(isCredit)
                        requireView().findViewById<ConstraintLayout>(R.id.cashPaymentNotice).showGone(!isCredit)
                        requireView().findViewById<MyTextView>(R.id.tvCashBack).showGone(!isCredit)
                        requireView().findViewById<MyTextView>(R.id.finishTaskNotice)
                            .setText(if (isCredit) R.string.credit_warning else R.string.cash_warning)
                        // Keeps the cached order's payment method string in step, so a later
                        // paymentMethod() call sets the switch to the same side.
                        viewModel.myOrder.value?.paymentMethod =
                            if (isCredit) "credit" else "cash"
                        updateButtonText()
                    }
                    Status.ERROR -> {
                        FeedbackUtil.snackbar(
                            activity,
                            getString(R.string.error_connecting),
                            null, true
                        )
                        // Undoes the user's toggle, because the change was not saved.
                        requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment).isOn =
                            !requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment).isOn
                    }
                    else -> {}
                }
                hostActivity.findViewById<FrameLayout>(R.id.progressViewDimBack).showGone(
                    it.status == Status.LOADING
                )
            }
        }


        viewModel.startDateTimeMillis.observe(viewLifecycleOwner, {
            startMillis = it ?: startMillis
        })
        viewModel.endDateTimeMillis.observe(viewLifecycleOwner, {

            endMillis = it ?: endMillis

        })
        // On success the gateway address opens through ACTION_VIEW in another app. The flag makes
        // the next onResume re-run the enquiry so the new credit is shown.
        viewModel.chargeCreditMellat.observe(viewLifecycleOwner, {
            it?.getContentIfNotHandled()?.let {
                when (it.status) {
                    Status.SUCCESS -> {

                        val uri =
                            Uri.parse(it.data!!.redirectAddress)
                        val intent =
                            Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                        shouldCallPriceEnquiryAfterResume = true

                    }
                    Status.ERROR -> {
                        // A server detail message is shown as is, with no action. Without one, a
                        // generic error offers to rerun doTask, which repeats the charge request.
                        val errorMessage = it.error?.detail
                        if (errorMessage != null) {
                            FeedbackUtil.snackbar(
                                hostActivity,
                                errorMessage, null, true
                            )
                        } else {
                            FeedbackUtil.snackbar(
                                hostActivity,
                                getString(R.string.error_connecting),
                                "تلاش مجدد", true
                            ) {
                                if (isAdded) doTask()
                            }
                        }
                    }
                    else -> {
                    }
                }
                hostActivity.findViewById<FrameLayout>(R.id.progressViewDimBack).showGone(
                    it.status == Status.LOADING
                )
            }


        })
        // Same flow as the Mellat charge, only for the Saman gateway.
        viewModel.chargeCreditSaman.observe(viewLifecycleOwner, {
            it?.getContentIfNotHandled()?.let {
                when (it.status) {
                    Status.SUCCESS -> {

                        val uri =
                            Uri.parse(it.data!!.redirectAddress)
                        val intent =
                            Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                        shouldCallPriceEnquiryAfterResume = true

                    }
                    Status.ERROR -> {
                        val errorMessage = it.error?.detail
                        if (errorMessage != null) {
                            FeedbackUtil.snackbar(
                                hostActivity,
                                errorMessage, null, true
                            )
                        } else {
                            FeedbackUtil.snackbar(
                                hostActivity,
                                getString(R.string.error_connecting),
                                "تلاش مجدد", true
                            ) {
                                if (isAdded) doTask()
                            }
                        }
                    }
                    else -> {
                    }
                }
                hostActivity.findViewById<FrameLayout>(R.id.progressViewDimBack).showGone(
                    it.status == Status.LOADING
                )
            }


        })
        // On success the host activity is closed and RefreshOrdersListEvent is posted on the
        // default EventBus, so its subscribers can reload their order lists.
        viewModel.taskFinish.observe(viewLifecycleOwner, {
            it?.getContentIfNotHandled()?.let {
                when (it.status) {

                    Status.SUCCESS -> {

                        toast(R.string.task_finish_is_successful)
                        hostActivity.finish()

                        EventBus.getDefault().post(RefreshOrdersListEvent())
                    }

                    Status.ERROR -> {
                        // Errors follow the same rules as the charge calls, and the retry reruns
                        // doTask.
                        val errorMessage = it.error?.detail
                        if (errorMessage != null) {
                            FeedbackUtil.snackbar(
                                hostActivity,
                                errorMessage, null, true
                            )
                        } else {
                            FeedbackUtil.snackbar(
                                hostActivity,
                                getString(R.string.error_connecting),
                                "تلاش مجدد", true
                            ) {
                                if (isAdded) doTask()
                            }
                        }
                    }

                    else -> {
                    }
                }

                hostActivity.findViewById<FrameLayout>(R.id.progressViewDimBack).showGone(
                    it.status == Status.LOADING
                )
            }


        })
    }


    override fun onResume() {
        super.onResume()
        // Example: the first show runs an enquiry and clears the flag. Going to the bank page sets
        // it again, so coming back runs exactly one more enquiry.
        if (shouldCallPriceEnquiryAfterResume) {
            // Cleared before the call so the enquiry runs on the first show and once per return
            // from the payment page, not on every resume.
            shouldCallPriceEnquiryAfterResume = false
            priceInquire()
        }
    }

    /**
     * Builds the enquiry from the cached order and times. The price is sent as "0" and deductibles
     * as 0, so the figures shown come from the response. The times go through
     * toPersianDateTimeStringForServer.
     */
    fun priceInquire() {
        val priceInquireBody = PriceInquireBody(
            category = mutableListOf(myOrder.subCategories[0].id),
            startDateTime = startMillis.toPersianDateTimeStringForServer(),
            endDateTime = endMillis.toPersianDateTimeStringForServer(),
            orderId = myOrder.id.toString(),
            price = "0",
            deductibles = 0,
            trackingCode = myOrder.trackingCode,
            male = myOrder.male,
            female = myOrder.female,
            noGender = myOrder.noGender
        )
        viewModel.priceEnquireForTaskFinish(priceInquireBody)
    }


    /**
     * Fills the price rows from an enquiry and records haveCredit. acharPrice above price means a
     * discount. Example: acharPrice 500000 and price 400000 show 500000 and 100000, each formatted
     * by sep.
     */
    fun priceDetails(enq: PriceEnquiryResponse) {
        haveCredit = enq.haveCredit
        val showDiscount = enq.acharPrice > enq.price

        requireView().findViewById<Group>(R.id.discountGroup).showGone(showDiscount)
        requireView().findViewById<Group>(R.id.dastmozdGroup).showGone(showDiscount)

        if (showDiscount) {
            requireView().findViewById<MyTextView>(R.id.dastmozdTv)?.text =
                enq.acharPrice.sep()
            requireView().findViewById<MyTextView>(R.id.discountTv)?.text =
                (enq.acharPrice - enq.price).sep()
            // With a discount, the guidelines sit at a third and two thirds. Without one, both
            // move to 0.
            requireView().findViewById<Guideline>(R.id.guideline1)?.setGuidelinePercent(0.33f)
            requireView().findViewById<Guideline>(R.id.guideline2)?.setGuidelinePercent(0.66f)
        } else {
            requireView().findViewById<Guideline>(R.id.guideline1)?.setGuidelinePercent(0.0f)
            requireView().findViewById<Guideline>(R.id.guideline2)?.setGuidelinePercent(0.0f)
        }

        requireView().findViewById<MyTextView>(R.id.tvCashBack)?.text =
            enq.paymentMethodNoticeNew
        requireView().findViewById<MyTextView>(R.id.tvCurrentCredit)?.text =
            enq.currentCredit.sep()
        // The label text and both colours follow haveCredit: green when the credit covers the
        // price, red when it does not.
        if (haveCredit) {
            requireView().findViewById<MyTextView>(R.id.tvNotHaveCredit)?.text =
                "(کافی)"
            requireView().findViewById<MyTextView>(R.id.tvNotHaveCredit)?.setTextColor(
                context.getColorEx(R.color.green)
            )

        } else {
            requireView().findViewById<MyTextView>(R.id.tvNotHaveCredit)?.text =
                "(کافی نیست)"
            requireView().findViewById<MyTextView>(R.id.tvNotHaveCredit)?.setTextColor(
                context.getColorEx(R.color.red)
            )
        }
        requireView().findViewById<MyTextView>(R.id.tvCurrentCredit)?.setTextColor(
            if (haveCredit)
                context.getColorEx(R.color.green)
            else
                context.getColorEx(R.color.red)
        )
        // The same price fills both the cash amount and the user's price field.
        requireView().findViewById<MyTextView>(R.id.tvCashAmount)?.text =
            enq.price.sep()

        requireView().findViewById<MyTextView>(R.id.urPriceTv)?.text =
            enq.price.sep()
        // The bank picker is needed only when paying by credit with too little credit, because
        // only then does doTask charge through a gateway.
        requireView().findViewById<View>(R.id.bankLayout).showGone(isCredit && !haveCredit)
        // Called here because haveCredit may have just changed.
        updateButtonText()

    }

    /**
     * Sets one of three labels: credit payment, charge credit or task finish. doTask compares the
     * button text against these same strings to decide what to do, so they must stay distinct.
     */
    private fun updateButtonText() {
        if (isCredit)
            requireView().findViewById<MyMaterialButton>(R.id.continueBtn)?.setText(if (haveCredit)
                R.string.credit_payment else R.string.charge_credit)
        else
            requireView().findViewById<MyMaterialButton>(R.id.continueBtn)?.setText(
                R.string.task_finish
            )
    }


    /**
     * Sends the switch's new state. The outcome comes back through the updatePaymentMethod
     * observer, which either commits it or reverts the switch.
     */
    private fun onPaymentMethodChanged(myOrder: MyOrder, value: Boolean) {
        viewModel.paymentMethod(
            myOrder.id, PaymentMethod(
                value

            )
        )
    }

    /**
     * Hides the switchHider view and sets the switch to the order's stored method.
     */
    private fun paymentMethod() {
        requireView().findViewById<TextView>(R.id.switchHider).gone()
        requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)
            ?.apply {
                setTypeface(FontSingleton.regular)
                isOn = myOrder.paymentMethod.isCredit()
            }
    }


    /**
     * The back and close buttons both go back.
     */
    private fun toolbar() {


        requireView().findViewById<SanaProgressToolbar>(R.id.toolbar).apply {
            showClose(false)
            showBack(true)
            setCallback(object : SanaProgressToolbar.Callback {
                override fun onBackButtonPressed() {
                    activity?.onBackPressed()
                }

                override fun onCloseButtonPressed() {
                    activity?.onBackPressed()
                }
            })
        }
    }

    /**
     * Each bank box sets the other to its opposite. Checking Mellat unchecks Saman, and unchecking
     * Mellat checks Saman. The echoed change sets a box to the state it already has, so the loop
     * stops.
     */
    private fun listeners() {
        requireView().findViewById<AppCompatCheckBox>(R.id.mellat)
            .setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<View>(R.id.bankLayout)
                    .findViewById<AppCompatCheckBox>(R.id.saman).isChecked = !isChecked
            }
        requireView().findViewById<AppCompatCheckBox>(R.id.saman)
            .setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<View>(R.id.bankLayout)
                    .findViewById<AppCompatCheckBox>(R.id.mellat).isChecked = !isChecked
            }
        requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)
            .setOnToggledListener { toggleableView, isOn ->
                onPaymentMethodChanged(
                    myOrder,
                    isOn
                )
            }
        // Stops the parent from taking the gesture, so a drag on the switch is not lost to a
        // scrolling container. Returning false lets the switch still handle the touch.
        requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment).setOnTouchListener { v, event ->
            v.parent?.requestDisallowInterceptTouchEvent(true)
            false
        }
        // Editing the price means going back, presumably to an earlier step in the host activity.
        requireView().findViewById<MyMaterialButton>(R.id.btnEditPrice).click {
            activity?.onBackPressed()
        }
        requireView().findViewById<MyMaterialButton>(R.id.continueBtn).click {
            doTask()
        }
    }

    fun doTask() {
        // Needs a successful price enquiry first, because enquiryResponse is lateinit; until then
        // the enquiry is requested again. It also needs at least one subcategory on the order.
        if (!::enquiryResponse.isInitialized) {
            priceInquire()
            return
        }
        // The discount is acharPrice minus price. Example: 500000 and 400000 send "100000".
        // onlineCredit follows the current switch state.
        val finishTaskBody = TaskFinishBody(
            category = arrayListOf(myOrder.subCategories[0].id),
            startDateTime = startMillis.toPersianDateTimeStringForServer(),
            endDateTime = endMillis.toPersianDateTimeStringForServer(),
            orderId = myOrder.id.toString(),
            price = "${enquiryResponse.price}",
            deductibles = 0,
            discount = "${enquiryResponse.acharPrice - enquiryResponse.price}",
            trackingCode = myOrder.trackingCode,
            onlineCredit = isCredit
        )

        // The action follows the button's current label, set by updateButtonText.
        val btnText = requireView().findViewById<MyMaterialButton>(R.id.continueBtn).text
        if (btnText == getString(R.string.credit_payment)) {
            viewModel.taskFinish(
                myOrder.id, finishTaskBody
            )
        } else if (btnText == getString(R.string.charge_credit)) {
            if (requireView().findViewById<View>(R.id.bankLayout)
                    .findViewById<AppCompatCheckBox>(R.id.mellat).isChecked
            )
                // Charges only the shortfall. Example: price 400000 and current credit 150000
                // request "250000". If Mellat is not checked, including when neither box is, Saman
                // is used.
                viewModel.chargeCreditMellat("${enquiryResponse.price - enquiryResponse.currentCredit}")
            else
                viewModel.chargeCreditSaman("${enquiryResponse.price - enquiryResponse.currentCredit}")
        } else if (btnText == getString(R.string.task_finish)) {
            // In cash mode, the task is finished with the same body.
            viewModel.taskFinish(
                myOrder.id, finishTaskBody
            )
        }

    }


}
