/*
 * Fills an order-details screen from an order held in a view model shared with the host activity,
 * redrawing every section each time that order changes. The order observer fills the toolbar,
 * title, status, tracking code, price block, payment switch, summary grid and agreement pack, in
 * that order. The summary step asks the view model to check the invoice, and a second observer
 * then shows the invoice email view from that result. Every fill step reaches its views through
 * the fragment's view and does nothing once the view is gone. Toolbar and switch listeners are
 * built per order from helper classes given this fragment and the order.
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
import com.ixridex.a4client.extensions.dpF
import com.ixridex.a4client.extensions.eqIc
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.isCredit
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.extensions.toPersianDateTimeStringWithMonthNameAndDayOfWeek
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.common.widget.GridKeyValueView
import com.ixridex.a4client.ui.common.widget.InvoiceEmailView
import com.ixridex.a4client.ui.common.widget.MyLabeledSwitch
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.common.widget.toolbars.SanaOrderDetailsToolbar
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.OrderDetailsViewModel
import com.ixridex.a4client.utils.FontSingleton
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import kotlin.collections.dropLastWhile
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class OrderDetailsFragment :
    BaseFragment<OrderDetailActivity>(R.layout.fragment_order_details) {
    internal var cancel_question_id = 0
    internal var choiceId = 0

    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so this fragment reads the
     * same myOrder and invoice data the activity holds.
     */
    val viewModel: OrderDetailsViewModel by sharedViewModel()

    companion object {
        fun newInstance() = OrderDetailsFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observing with viewLifecycleOwner stops updates once the fragment's view is destroyed,
        // and a null order is skipped.
        viewModel.myOrder.observe(viewLifecycleOwner, Observer {
            it?.let { order ->
                toolbar(order); title(order); status(order); trackingCode(order)
                priceDetails(order); paymentMethod(order); parseSummary(order); checkAgreement(order)
            }
        })

        viewModel.invoice.observe(viewLifecycleOwner,
            Observer {
                // Only a result that getContentIfNotHandled still yields is processed, and
                // statuses other than SUCCESS leave the screen unchanged.
                it?.getContentIfNotHandled()?.let {
                    when (it.status) {
                        Status.SUCCESS -> {
                            view.findViewById<InvoiceEmailView>(R.id.invoiceMail)?.show()

                            // A SUCCESS result is expected to carry data, and the !! throws if it
                            // does not. The email view is shown either way, but its message is set
                            // only when an invoice is needed.
                            it.data!!.let { invoice ->
                                // if Invoice Needed
                                if (invoice.isInvoiceNeeded) {
                                    view.findViewById<InvoiceEmailView>(R.id.invoiceMail)?.showMessage(
                                        invoice.isInvoiceSent,
                                        invoice.invoiceEmail
                                    )
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            })

    }

    private fun checkAgreement(myOrder: MyOrder) {
        // The comparison with true means only an explicit true shows the pack. Any other value
        // hides it.
        view?.findViewById<LinearLayout>(R.id.agreementPack)?.showGone(myOrder.isAgreementNeeded == true)
    }

    private fun paymentMethod(myOrder: MyOrder) = view?.run {
        // The payment method may be switched only in these five statuses. For any other status,
        // switchHider is shown.
        val isStatusPaymentSwitchable = (myOrder.status.eqIc(OrderStatus.in_progress.toString()) ||
                myOrder.status.eqIc(OrderStatus.achar_received.toString()) ||
                myOrder.status.eqIc(OrderStatus.achar_pending.toString()) ||
                myOrder.status.eqIc(OrderStatus.admin_approved_pending.toString()) ||
                myOrder.status.eqIc(OrderStatus.registered.toString()))

        findViewById<TextView>(R.id.switchHider).showGone(!isStatusPaymentSwitchable)

        findViewById<MyLabeledSwitch>(R.id.switchPayment).apply {
            typeface = FontSingleton.regular
            // The switch starts on when the order's payment method isCredit.
            isOn = myOrder.paymentMethod.isCredit()
            // A new listener wrapping this fragment and the current order replaces the previous
            // one each time the order is observed again.
            setOnToggledListener(
                PaymentMethodToggleListener(
                    OnPaymentMethodChanged(
                        this@OrderDetailsFragment,
                        myOrder
                    )
                )
            )

            setOnTouchListener(ParentTouchListener)
        }
    }

    private fun priceDetails(myOrder: MyOrder) = view?.run {
        // A zero price hides the discount and price groups and the currency label and collapses
        // both guidelines to 0. In place of a number, the price text shows a fixed string, with
        // its discount variant when the order hasDiscount.
        if (myOrder.price == 0) {
            findViewById<Group>(R.id.discountGroup).gone()
            findViewById<Group>(R.id.priceGroup).gone()
            findViewById<MyTextView>(R.id.tvTooman).gone()
            findViewById<Guideline>(R.id.guideline1)?.setGuidelinePercent(0f)
            findViewById<Guideline>(R.id.guideline2)?.setGuidelinePercent(0f)
            findViewById<MyTextView>(R.id.priceForYou)?.text =
                if (myOrder.hasDiscount()) getString(R.string.agreementally_with_discount)
                else getString(R.string.agreementally)
        } else {
            // mutate() keeps the radius changes below from reaching other views that share this
            // background drawable. The cast yields null when the background is not a
            // GradientDrawable.
            val shape = findViewById<View>(R.id.greenView)?.background?.mutate() as? GradientDrawable

            // The shown price is the amount after discount. For example, a price of 120000 with a
            // discount of 20000 shows 100000, formatted by sep().
            findViewById<MyTextView>(R.id.priceForYou)?.text =
                (myOrder.price - myOrder.discount).sep()

            if (myOrder.discount > 0) {
                // With a discount, the guidelines split the width at one third and two thirds, and
                // the total and discount are shown beside the final price.
                findViewById<Guideline>(R.id.guideline1)?.setGuidelinePercent(0.33f)
                findViewById<Guideline>(R.id.guideline2)?.setGuidelinePercent(0.66f)

                findViewById<Group>(R.id.discountGroup).show()
                findViewById<Group>(R.id.priceGroup).show()
                findViewById<MyTextView>(R.id.tvTotalPrice)?.text = myOrder.price.sep()
                findViewById<MyTextView>(R.id.tvDiscount)?.text = myOrder.discount.sep()
                // cornerRadii takes eight values as x/y pairs for top-left, top-right,
                // bottom-right and bottom-left. Indices 0 to 3 are the two top corners, so the top
                // stays square and the bottom is rounded by 4dp.
                shape?.cornerRadii = FloatArray(8) {
                    if (it < 4) 0f else dpF(4)
                }
            } else {
                findViewById<Guideline>(R.id.guideline1)?.setGuidelinePercent(0f)
                findViewById<Guideline>(R.id.guideline2)?.setGuidelinePercent(0f)
                findViewById<Group>(R.id.discountGroup).gone()
                findViewById<Group>(R.id.priceGroup).gone()

                // Without a discount, all four corners are rounded by 4dp.
                shape?.cornerRadii = FloatArray(8) {
                    dpF(4)
                }
            }
            // The mutated drawable is set back so the new radii take effect.
            findViewById<View>(R.id.greenView)?.background = shape
        }
    }

    private fun parseSummary(myOrder: MyOrder) = view?.run {
        // Past the summary, the order's invoice is asked for; the invoice observer shows it.
        val summaryHandler = { viewModel.checkInvoice(myOrder.id) }
        // The address type is lower-cased before it is compared. A submit type adds the order's
        // address text, an introduction type adds the region name, and any other type adds no
        // address row. For the first two types, address must not be null.
        val addAddress = {
            val addressType = myOrder.addressType.toLowerCase()
            if (addressType.eqIc(AddressType.submit.toString())) {
                findViewById<GridKeyValueView>(R.id.gridKeyValueView)!!.add(
                    "\u0645\u062d\u0644 \u0627\u0646\u062c\u0627\u0645 \u0633\u0641\u0627\u0631\u0634",
                    myOrder.address!!.address
                )
            } else if (addressType.eqIc(AddressType.introduction.toString())) {
                findViewById<GridKeyValueView>(R.id.gridKeyValueView)!!.add(
                    "\u0645\u062d\u0644 \u0645\u0631\u0627\u062c\u0639\u0647 \u0634\u0645\u0627",
                    myOrder.address!!.region?.name
                )
            }
        }
        // The address row is added before the handler and the summary rows. A repeated order
        // redraws the rows rather than adding them again.
        findViewById<GridKeyValueView>(R.id.gridKeyValueView)!!.removeAllViews()
        addAddress()
        summaryHandler.invoke()

        // The description is the fallback only when there are no summaries and it is not blank.
        // When both are empty, only the address row appears.
        if (myOrder.summaries.isEmpty() && !myOrder.description.isBlank()) {
            // Without summaries, the details come as "key:value" lines in the description
            val lines = myOrder.description.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (line in lines) {
                if (line.contains(":")) {
                    // Only lines splitting into exactly two parts are added. "Color:Red" gives two
                    // parts and is added. "Time:10:30" gives three parts and is skipped, as is
                    // "Note:", which becomes one part after its trailing empty part is dropped.
                    val parts = line.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (parts.size == 2) {
                        findViewById<GridKeyValueView>(R.id.gridKeyValueView).add(parts[0], parts[1])
                    }
                }
            }
        } else if (myOrder.summaries.isNotEmpty()) {
            for (summary in myOrder.summaries) {
                val question = summary.question
                // Summaries with no answers are skipped, as are the ADDRESS, UPLOAD and REGION
                // types.
                if (summary.answers.isNotEmpty() &&
                    !summary.type.eqIc("ADDRESS") &&
                    !summary.type.eqIc("UPLOAD") &&
                    !summary.type.eqIc("REGION")
                ) {
                    // A DATETIME row ignores its answers and shows the order's startDateTime,
                    // formatted with month name and weekday.
                    if (summary.type.eqIc("DATETIME")) {
                        findViewById<GridKeyValueView>(R.id.gridKeyValueView)!!.add(
                            question,
                            myOrder.startDateTime.toPersianDateTimeStringWithMonthNameAndDayOfWeek()
                        )
                        continue
                    }
                    // A DESCRIPTION row uses only the first answer, even when there are more.
                    if (summary.type.eqIc("DESCRIPTION")) {
                        val value = summary.answers[0].value
                        findViewById<GridKeyValueView>(R.id.gridKeyValueView)!!.add(question, value)
                        continue
                    }
                    if (summary.answers.size == 1) {
                        findViewById<GridKeyValueView>(R.id.gridKeyValueView)!!.add(
                            question,
                            summary.answers[0].value
                        )
                        continue
                    }
                    // Several answers are joined with the Arabic comma
                    val builder = StringBuilder()
                    // The separator goes between values only. For example, answers "a", "b" and
                    // "c" give "a، b، c" with nothing after the last.
                    for (i in 0 until summary.answers.size) {
                        builder.append(summary.answers[i].value)
                        if (i < summary.answers.size - 1) {
                            builder.append("\u060c ")
                        }
                    }
                    findViewById<GridKeyValueView>(R.id.gridKeyValueView)!!.add(question, builder.toString())
                }
            }
        }
    }

    private fun trackingCode(myOrder: MyOrder) = view?.run {
        findViewById<MyTextView>(R.id.tvTrackingCode).text =
            myOrder.trackingCode
    }

    private fun status(myOrder: MyOrder) = view?.run {
        // tvStatus is looked up inside the orderTitle view, not across the whole layout.
        findViewById<View>(R.id.orderTitle).findViewById<MyTextView>(R.id.tvStatus).text =
            myOrder.toPersianStatus
    }

    private fun title(myOrder: MyOrder) = view?.run {
        // For example, a title "X" with a subtitle "Y" shows as "X (Y)".
        findViewById<View>(R.id.orderTitle).findViewById<MyTextView>(R.id.tvTitle).text =
            "${myOrder.title} (${myOrder.subTitle})"
    }

    private fun toolbar(myOrder: MyOrder) = view?.run {
        findViewById<SanaOrderDetailsToolbar>(R.id.toolbar).apply {
            // Cancelling is offered for every status except done, cancel and
            // late_cancellation_by_achar.
            showCancelOrder(
                !myOrder.status.eqIc(OrderStatus.done.toString()) &&
                        !myOrder.status.eqIc(OrderStatus.cancel.toString()) &&
                        !myOrder.status.eqIc(OrderStatus.late_cancellation_by_achar.toString())
            )

            // One CancelOrderAction is built per observed order and passed to the cancel click
            // listener below.
            val cancelAction = CancelOrderAction(this, this@OrderDetailsFragment, myOrder)

            showLine(false)

            setOnBackPressedListener(object : SanaOrderDetailsToolbar.OnBackPressedListener {
                override fun onBackPressed() {
                    // The toolbar's back button hands control to the host activity's back
                    // handling.
                    activity?.onBackPressed()
                }
            })

            setOnRebroadcastClickListener(
                RebroadcastListener(this, this@OrderDetailsFragment, myOrder)
            )

            setOnOrderCancelClickListener(
                CancelClickListener(this, cancelAction, this@OrderDetailsFragment, myOrder)
            )
        }
    }
}
