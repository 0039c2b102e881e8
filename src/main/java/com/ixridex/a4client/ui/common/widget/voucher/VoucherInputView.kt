/*
 * A compound view for entering a voucher code, with a single apply/cancel button and a message row
 * that slides in. The init block inflates the layout and wires click, text and focus listeners.
 * Those listeners enable the button and colour it from whether the field has text and has focus.
 * The host registers an ApplyClickListener, reports the outcome through showErrorMessage or
 * showSuccessMessage, and toggles applied to switch the button between apply and cancel styling.
 */
package com.ixridex.a4client.ui.common.widget.voucher

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.getColor
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.edittexts.SanaEditText
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R
import dimens.DimenUtils

class VoucherInputView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Stays null until setOnApplyButtonClickListener is called, so button clicks before that do
     * nothing.
     */
    private var applyListener: ApplyClickListener? = null
    /**
     * Has no backing field: reads and writes go straight to the edit text, so setting it fires the
     * TextWatcher below and the button state follows the new text.
     */
    var code: String
        get() = findViewById<SanaEditText>(R.id.et_voucher).text.toString()
        set(value) {
            findViewById<SanaEditText>(R.id.et_voucher).setText(value)
        }

    /**
     * Changes only the label and colours, never isEnabled. True gives the cancel label on the
     * divider tint; false restores apply styling, or disables the button when the field is empty.
     */
    var applied = false
        set(value) {
            field = value
            if (applied) {
                findViewById<MyMaterialButton>(R.id.apply)?.setText(R.string.voucer_button_cancel)
                findViewById<MyMaterialButton>(R.id.apply)?.backgroundTintList =
                    ColorStateList.valueOf(this.getColor(R.color.divider))
                findViewById<MyMaterialButton>(R.id.apply)?.setTextColor(this.getColor(R.color.primary_text))
            } else {
                // When applied is cleared with text present, the button gets the green apply look
                // but keeps whatever enabled state it already had.
                val length = findViewById<SanaEditText>(R.id.et_voucher).text?.length
                if (length!! > 0) {
                    findViewById<MyMaterialButton>(R.id.apply)?.setText(R.string.voucher_button_apply)
                    findViewById<MyMaterialButton>(R.id.apply)?.backgroundTintList =
                        ColorStateList.valueOf(this.getColor(R.color.green))
                    findViewById<MyMaterialButton>(R.id.apply)?.setTextColor(this.getColor(R.color.white))
                } else {
                    updateApplyButton(false)
                }
            }
        }

    init {
        clipChildren = false
        // Must run before any findViewById here, because every child view comes from this layout.
        inflate(context, R.layout.root_voucher_code, this)
        // isInEditMode is true in the layout preview, so the SanaApp call is skipped there.
        if (!isInEditMode) {
            if (SanaApp.isFarsi())
                findViewById<SanaEditText>(R.id.et_voucher).gravity = Gravity.RIGHT
            else
                findViewById<SanaEditText>(R.id.et_voucher).gravity = Gravity.LEFT
        }
        // The field starts empty, so the button starts disabled and grey.
        updateApplyButton(false)


        findViewById<MyMaterialButton>(R.id.apply)?.let { button ->
            button.click {
                if (applyListener != null) {
                    applyListener?.onApplyClick()
                }
            }
        }

        findViewById<SanaEditText>(R.id.et_voucher)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Runs after every edit, including edits made through the code setter: any text
            // enables the button and hides a shown message, and empty text disables it.
            override fun afterTextChanged(s: Editable?) {
                // A new plain click listener that forwards to applyListener is set on every edit.
                findViewById<MyMaterialButton>(R.id.apply).setOnClickListener {
                    applyListener?.onApplyClick()
                }
                if (s!!.isNotEmpty()) {
                    updateApplyButton(true)
                    showErrorMessage(null)
                } else {
                    updateApplyButton(false)
                }
                // updateApplyButton leaves the label alone, so this only puts back the cancel
                // label. The tint stays green or grey from the call above.
                if (applied) {
                    findViewById<MyMaterialButton>(R.id.apply)?.setText(R.string.voucer_button_cancel)
                }
            }
        })

        // Losing focus always disables the button and hides the message, whatever the text.
        // Gaining focus enables the button only when text is present.
        findViewById<SanaEditText>(R.id.et_voucher).onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (hasFocus) {
                if (findViewById<SanaEditText>(R.id.et_voucher).text!!.isNotEmpty()) {
                    updateApplyButton(true)
                } else {
                    updateApplyButton(false)
                }
            } else {
                updateApplyButton(false)
                showErrorMessage(null)
            }
        }
    }

    /**
     * Sets enabled state and colours together: green with white text when enabled, divider tint
     * with grey text when disabled.
     */
    private fun updateApplyButton(enabled: Boolean) {
        findViewById<MyMaterialButton>(R.id.apply)?.isEnabled = enabled
        if (enabled) {
            findViewById<MyMaterialButton>(R.id.apply)?.backgroundTintList = ColorStateList.valueOf(this.getColor(R.color.green))
            findViewById<MyMaterialButton>(R.id.apply)?.setTextColor(this.getColor(R.color.white))
        } else {
            findViewById<MyMaterialButton>(R.id.apply)?.backgroundTintList = ColorStateList.valueOf(this.getColor(R.color.divider))
            findViewById<MyMaterialButton>(R.id.apply)?.setTextColor(this.getColor(R.color.gray))
        }
    }


    /**
     * Null hides the message row. Any other value, even empty, shows it with red text and the
     * alert icon, then slides it down into place.
     */
    fun showErrorMessage(message: String?) {
        if (message == null)
            findViewById<LinearLayout?>(R.id.voucherMsgLayout)?.gone()
        else {
            findViewById<LinearLayout>(R.id.voucherMsgLayout)?.show()
            findViewById<MyTextView>(R.id.voucherDetails)?.text = message
            findViewById<MyTextView>(R.id.voucherDetails)?.setTextColor(this.getColor(R.color.red))
            findViewById<AppCompatImageView>(R.id.ivVoucherMsg)?.setImageResource(R.drawable.ic_alert)
            findViewById<LinearLayout>(R.id.voucherMsgLayout)?.let {
                // This is the last laid-out height, or 0 if the row was never laid out. For
                // example, a 40 px row with dp(16) = 48 starts at -88 and slides to 0 over 300 ms.
                val height = it.height
                ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.voucherMsgLayout), "translationY", (-height - DimenUtils.dp(16)).toFloat(), 0f).apply {
                    duration = 300
                    start()
                }
            }
        }
    }

    /**
     * Unlike showErrorMessage, an empty string hides the row here too. Success text is green with
     * the tick icon.
     */
    fun showSuccessMessage(message: String?) {
        if (TextUtils.isEmpty(message))
            findViewById<LinearLayout?>(R.id.voucherMsgLayout)?.gone()
        else {
            // Read before show(), so a row that has never been laid out gives 0 and the slide
            // starts only dp(16) above.
            val height = findViewById<LinearLayout>(R.id.voucherMsgLayout).height
            findViewById<AppCompatImageView?>(R.id.ivVoucherMsg)?.setImageResource(R.drawable.ic_tick2)
            findViewById<LinearLayout?>(R.id.voucherMsgLayout)?.show()
            findViewById<MyTextView?>(R.id.voucherDetails)?.setTextColor(this.getColor(R.color.green))
            findViewById<MyTextView?>(R.id.voucherDetails)?.text = message
            ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.voucherMsgLayout), "translationY", (-height - DimenUtils.dp(16)).toFloat(), 0f).apply {
                duration = 300
                start()
            }
        }
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    fun setOnApplyButtonClickListener(onApplyButtonClickListener: ApplyClickListener) {
        applyListener = onApplyButtonClickListener
    }

    interface ApplyClickListener {
        fun onApplyClick()

    }

}
