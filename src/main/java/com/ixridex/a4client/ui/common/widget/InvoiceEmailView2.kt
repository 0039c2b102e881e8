/*
 * Shows an invoice-by-email block: a radio button toggles an email entry panel (invoiceMailPack),
 * and a status panel (msgPack) reports a sent or pending invoice. The radio's change listener
 * drives most state. Checking it shows and focuses the input. Unchecking it clears and hides the
 * input, or, once editable is true, returns to the status panel instead. Calling
 * showInvoiceEmailStatus sets editable, which changes how unchecking and cancel behave afterwards.
 * The invoice and cancel buttons follow the radio only when the invoiceBtnVisible attribute is
 * true.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.extensions.showKeyboard
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.edittexts.SanaEditText
import com.ixridex.a4client.ui.common.widget.inputs.SanaInput
import com.ixridex.a4client.ui.common.widget.radio.MyRadioButton
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R
import utils.DateUtils

class InvoiceEmailView2(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * Read once from the invoiceBtnVisible XML attribute. While false, the invoice and cancel
     * buttons stay gone, because only the radio listener ever shows them.
     */
    var mInvoiceBtnVisible = false
    var onInvoiceButtonClickListener: OnInvoiceButtonClickListener? = null
    /**
     * Looked up again on each access. It is null when the layout has no emailInput.
     */
    val email: String?
        get() = findViewById<SanaInput>(R.id.emailInput)?.value
    /**
     * When true, unchecking the radio or pressing cancel switches back to the status panel rather
     * than clearing the input.
     */
    var editable = false

    init {
        inflate(context, R.layout.root_invoice_email2, this)
        findViewById<MyMaterialButton>(R.id.invoiceBtn).gone()
        findViewById<MyMaterialButton>(R.id.cancelBtn).gone()

        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.InvoiceEmailView2, 0, 0)
            // False when unset or when no attributes are given.
            mInvoiceBtnVisible = ta.getBoolean(R.styleable.InvoiceEmailView2_invoiceBtnVisible, false)
            ta.recycle()
        }

        findViewById<MyRadioButton>(R.id.wantInvoice)
            .setChangedListener { buttonView, isChecked ->
                run {
                    // Unchecking while editable skips this branch, so the email filled in by
                    // showInvoiceEmailStatus is kept. Only the panels are swapped.
                    if (isChecked || !editable) {
                        findViewById<SanaInput>(R.id.emailInput)?.let {
                            it.showGone(isChecked)
                        }
                        if (isChecked) {
                            findViewById<SanaInput>(R.id.emailInput)?.requestFocus()
                            findViewById<SanaInput>(R.id.emailInput)?.showKeyboard()
                        } else {
                            // Wipes the typed address so that checking the radio again starts from
                            // an empty field.
                            findViewById<SanaInput>(R.id.emailInput)?.findViewById<SanaEditText>(
                                R.id.et_input
                            )?.setText(null)
                            findViewById<SanaInput>(R.id.emailInput)?.hideKeyboard()
                        }
                        // Both buttons mirror the radio: shown when it is checked, gone when it is
                        // unchecked.
                        if (mInvoiceBtnVisible) {
                            findViewById<MyMaterialButton>(R.id.invoiceBtn)?.let {
                                it.showGone(isChecked)
                            }
                            findViewById<MyMaterialButton>(R.id.cancelBtn)?.let {
                                it.showGone(isChecked)
                            }
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.invoiceMailPack)?.gone()
                        findViewById<LinearLayout>(R.id.msgPack)?.show()
                    }
                }
            }

        findViewById<MyMaterialButton>(R.id.invoiceBtn).apply {
            this.click {
                onInvoiceButtonClickListener?.onInvoiceButtonClick()
            }
        }

        // If not editable, unchecking the radio makes the listener clear and hide the input, and
        // hide both buttons if mInvoiceBtnVisible.
        findViewById<MyMaterialButton>(R.id.cancelBtn).click {
            if (editable) {
                findViewById<LinearLayout>(R.id.invoiceMailPack)?.gone()
                findViewById<LinearLayout>(R.id.msgPack)?.show()
            } else {
                findViewById<MyRadioButton>(R.id.wantInvoice).isChecked = false
            }
        }

        // Reopens the entry panel from the status panel. Checking the radio lets the listener show
        // and focus the input.
        findViewById<LinearLayout>(R.id.editPack).click {
            findViewById<LinearLayout>(R.id.msgPack)?.gone()
            findViewById<LinearLayout>(R.id.invoiceMailPack)?.show()
            findViewById<MyRadioButton>(R.id.wantInvoice).isChecked = true
        }
    }

    /**
     * Fills the input with invoiceEmail and sets editable to true, so later cancel or uncheck
     * actions return here.
     */
    fun showInvoiceEmailStatus(invoiceEmail: String, success: Boolean) {

        findViewById<LinearLayout>(R.id.invoiceMailPack)?.gone()
        findViewById<LinearLayout>(R.id.msgPack)?.show()
        findViewById<SanaInput>(R.id.emailInput)?.value = invoiceEmail
        editable = true
        // One of two fixed messages, chosen by success and each embedding the address, is passed
        // to DateUtils.format together with invoiceEmail.
        findViewById<MyTextView>(R.id.emailTvStatus).text =
            DateUtils.format(
                if (success)
                    "\u0631\u0633\u06cc\u062f \u0628\u0647 \u0622\u062f\u0631\u0633 \u0627\u06cc\u0645\u06cc\u0644 $invoiceEmail \u0627\u0631\u0633\u0627\u0644 \u0634\u062f\u0647 \u0627\u0633\u062a."
                else
                    "\u0631\u0633\u06cc\u062f \u0628\u0647 \u0622\u062f\u0631\u0633 \u0627\u06cc\u0645\u06cc\u0644 $invoiceEmail \u0627\u0631\u0633\u0627\u0644 \u062e\u0648\u0627\u0647\u062f \u0634\u062f."
                , invoiceEmail
            )

    }


    /**
     * Set through onInvoiceButtonClickListener. While it is null, tapping the invoice button does
     * nothing.
     */
    interface OnInvoiceButtonClickListener {

        fun onInvoiceButtonClick()
    }
}
