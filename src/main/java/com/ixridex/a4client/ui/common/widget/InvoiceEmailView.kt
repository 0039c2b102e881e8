/*
 * Lets the user ask for an invoice by email and then shows its status with an option to edit.
 * Checking the radio button reveals the email input, and also the invoice and cancel buttons when
 * the invoiceBtnVisible attribute is set. Two panes alternate: invoiceMailPack for entry and
 * msgPack for the status line. The editable flag set by showSentStatus changes what unchecking and
 * cancel do: before it they hide and clear the input, and after it they switch back to the status
 * pane. The invoice button only forwards to onInvoiceButtonClickListener, and validation and
 * reading the address are left to validateEmail and getEmail.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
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
import com.ixridex.a4client.ui.common.widget.inputs.InputConstants
import com.ixridex.a4client.ui.common.widget.inputs.SanaInput2
import com.ixridex.a4client.ui.common.widget.radio.MyRadioButton
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R
import utils.DateUtils

class InvoiceEmailView : FrameLayout {
    /**
     * Read once from XML; it only decides whether the invoice and cancel buttons follow the
     * radio's state.
     */
    var mInvoiceBtnVisible: Boolean = false
    var editable: Boolean = false
    var onInvoiceButtonClickListener: InvoiceButtonCallback? = null

    interface InvoiceButtonCallback {
        fun onInvoiceButtonClick()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.root_invoice_email, this)
        // Both buttons start hidden and appear only through the radio listener.
        findViewById<MyMaterialButton>(R.id.invoiceBtn).gone()
        findViewById<MyMaterialButton>(R.id.cancelBtn).gone()
        if (attrs != null) {
            val customStyleAttr = context.obtainStyledAttributes(attrs, R.styleable.InvoiceEmailView, 0, 0)
            mInvoiceBtnVisible =
                customStyleAttr.getBoolean(R.styleable.InvoiceEmailView_invoiceBtnVisible, false)
            customStyleAttr.recycle()
        }

        findViewById<MyRadioButton>(R.id.wantInvoice).setChangedListener { _, isChecked ->
            if (!isChecked && editable) {
                findViewById<LinearLayout>(R.id.invoiceMailPack)?.gone()
                findViewById<LinearLayout>(R.id.msgPack)?.show()
            } else {
                findViewById<SanaInput2>(R.id.emailInput)?.showGone(isChecked)
                if (isChecked) {
                    findViewById<SanaInput2>(R.id.emailInput)?.requestFocus()
                    findViewById<SanaInput2>(R.id.emailInput)?.showKeyboard()
                } else {
                    //clear any text if input is not visible
                    findViewById<SanaInput2>(R.id.emailInput)?.findViewById<SanaEditText>(R.id.et_input)
                        ?.setText(null)
                    findViewById<SanaInput2>(R.id.emailInput)?.hideKeyboard()
                }
                if (mInvoiceBtnVisible) {
                    findViewById<MyMaterialButton>(R.id.invoiceBtn)?.showGone(isChecked)
                    findViewById<MyMaterialButton>(R.id.cancelBtn)?.showGone(isChecked)
                }
            }
        }


        findViewById<MyMaterialButton>(R.id.invoiceBtn).click {
            onInvoiceButtonClickListener?.onInvoiceButtonClick()
        }


        findViewById<MyMaterialButton>(R.id.cancelBtn).click {
            // Before showSentStatus, cancel only unchecks the radio and leaves hiding and clearing
            // the input to the listener.
            if (editable) {
                findViewById<LinearLayout>(R.id.invoiceMailPack)?.gone()
                findViewById<LinearLayout>(R.id.msgPack)?.show()
            } else {
                findViewById<MyRadioButton>(R.id.wantInvoice).isChecked = false
            }
        }
        // Reopens entry from the status pane with the radio checked, so the address prefilled by
        // showSentStatus can be changed.
        findViewById<LinearLayout>(R.id.editPack).click {
            findViewById<LinearLayout>(R.id.msgPack)?.gone()
            findViewById<LinearLayout>(R.id.invoiceMailPack)?.show()
            findViewById<MyRadioButton>(R.id.wantInvoice).isChecked = true
        }

    }


    /**
     * editable becomes true here, and nothing in this class sets it back to false.
     */
    // The names the order screens call these by.
    fun showMessage(isSent: Boolean, invoiceEmail: String) = showSentStatus(invoiceEmail, isSent)

    fun validateEmail() = validateInput()

    fun showSentStatus(invoiceEmail: String, isSent: Boolean) {
        findViewById<LinearLayout>(R.id.invoiceMailPack)?.gone()
        findViewById<LinearLayout>(R.id.msgPack)?.show()
        // Prefilling means an edit starts from the address already shown, and getEmail returns
        // that address even without edits.
        findViewById<SanaInput2>(R.id.emailInput)?.value = invoiceEmail
        editable = true
        val statusMsg =
            if (isSent) "ارسال شده است." else "ارسال خواهد شد."
        // The sentence embeds invoiceEmail and one of two status texts chosen by isSent, and is
        // passed with the address to DateUtils.spanBold.
        val msg = DateUtils.spanBold("رسید به آدرس ایمیل $invoiceEmail $statusMsg", invoiceEmail)
        findViewById<MyTextView>(R.id.emailTvStatus).text = msg
    }


    fun validateInput(): Boolean {
        val input = findViewById<SanaInput2>(R.id.emailInput) ?: return false
        val value = input.value
        // The rule depends on inputKind. MOBILE needs 11 characters starting with 09, so
        // 09123456789 passes and 0912345678 fails; PHONE accepts 4 to 11 characters; EMAIL must be
        // non-blank and match Patterns.EMAIL_ADDRESS. Any other kind returns false without a
        // message, and each passing case clears the previous message.
        val isValid = when (input.inputKind) {
            InputConstants.MOBILE -> {
                if (value.startsWith("09") && value.length == 11) {
                    input.setMessage(null)
                    true
                } else {
                    input.setMessage(input.context.getString(R.string.mobile_number_not_valid))
                    false
                }
            }
            InputConstants.PHONE -> {
                if (value.length in 4..11) {
                    input.setMessage(null)
                    true
                } else {
                    input.setMessage(input.context.getString(R.string.phone_number_not_valid))
                    false
                }
            }
            InputConstants.EMAIL -> {
                if (!value.isBlank() && Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                    input.setMessage(null)
                    true
                } else {
                    input.setMessage("ایمیل وارد شده معتبر نمی\u200cباشد.")
                    false
                }
            }
            else -> {
                false
            }
        }
        return isValid
    }

    fun getEmail(): String? {
        // Returns null only when emailInput is absent. Unchecking the radio clears the text before
        // showSentStatus but keeps it afterwards.
        return findViewById<SanaInput2>(R.id.emailInput)?.value
    }
}
