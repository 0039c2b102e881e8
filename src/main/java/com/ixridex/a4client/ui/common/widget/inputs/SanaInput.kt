/*
 * A compound input view that inflates a titled text field with an error line and picks a mode from
 * the sanaType attribute; the mode sets the input type, filters and status icons. One TextWatcher
 * reformats amounts and toggles the status icon and currency label as text changes. A focus
 * listener reapplies filters and clears the message when focus is gained, and runs validation when
 * focus is lost. Validation writes to message, whose setter shows or hides the error layout and
 * recolors the underline. Every child lookup goes through findCachedView, which stores
 * findViewById results by id.
 */
package com.ixridex.a4client.ui.common.widget.inputs

import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.extensions.show
import helpers.CoroutineLauncher
import android.animation.ObjectAnimator
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import b4.InputMode
import b4.InputMode.AmountInput
import b4.InputMode.DateInput
import b4.InputMode.EmailInput
import b4.InputMode.InvitationCodeInput
import b4.InputMode.LatinInput
import b4.InputMode.MainInput
import b4.InputMode.MobileInput
import b4.InputMode.NationalCodeInput
import b4.InputMode.NormalInput
import b4.InputMode.PasswordInput
import b4.InputMode.ShebaInput
import com.ixridex.a4client.ui.common.widget.edittexts.SanaEditText
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R
import lb.IconClickListener
import lb.NoSelectionCallback

class SanaInput(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Only used as a pair: the autoFillTv hint is shown on focus gain when both are non-null.
     */
    var min: Int? = null
    var max: Int? = null
    /**
     * Assigned once in init from sanaType, and only this class can change it; the watcher, the
     * focus listener and both validators all branch on it.
     */
    var inputTypeMode: InputMode? = null
        private set
    /**
     * Called after the internal focus handling has run, and it receives null instead of the view.
     */
    var focusChangeListener: View.OnFocusChangeListener? = null

    val passwordInputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
    val visiblePasswordInputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    /**
     * Filled lazily by findCachedView and keyed by view id; nothing in this class removes entries.
     */
    private val viewCache = mutableMapOf<Int, View>()


    /**
     * Attached in init and detached or reattached by setEnabled, so a disabled input gets no
     * formatting and no value callbacks.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Commas are stripped before parsing so text that already has separators parses again,
            // e.g. "1,234" becomes "1234" and then 1234.
            if (inputTypeMode == AmountInput) {
                val value = s.toString().replace(",", "")
                // A lone zero is wiped, so an amount cannot start with 0; the setText call runs
                // this watcher again with empty text, and that pass stops at the empty check.
                if (value == "0") {
                    findCachedView<SanaEditText>(R.id.et_input)?.setText("")
                    return
                }
                if (value.isEmpty()) {
                    return
                }
                // toIntOrNull gives null for anything above 2147483647; the 10-character filter
                // still allows "9999999999", and such text is left unformatted.
                val number = value.toIntOrNull() ?: return
                // Remove the TextWatcher temporarily to avoid infinite loop
                findCachedView<SanaEditText>(R.id.et_input)?.removeTextChangedListener(this)
                findCachedView<SanaEditText>(R.id.et_input)?.setText(number.sep())
                // Move the cursor to the end
                findCachedView<SanaEditText>(R.id.et_input)?.setSelection(findCachedView<SanaEditText>(R.id.et_input)?.text?.length!!)

                // Add the TextWatcher back
                findCachedView<SanaEditText>(R.id.et_input)?.addTextChangedListener(this)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        // The value listener gets the text as typed. The watcher is removed while the amount is
        // reformatted, so the separated version never reaches onValueChanged, but the cleared zero
        // at setText("") does arrive as "".
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            valueChangedListener?.onValueChanged(this@SanaInput, s.toString())
            when (inputTypeMode) {
                // The eye icon is visible only while the password field has text.
                PasswordInput -> {
                    if (s.isEmpty())
                        findCachedView<AppCompatImageView>(R.id.iv_status)?.gone()
                    else
                        findCachedView<AppCompatImageView>(R.id.iv_status)?.show()
                }

                // The currency label is visible only while an amount is entered.
                AmountInput -> {
                    findCachedView<AppCompatImageView>(R.id.iv_status)?.gone()
                    if (s.isEmpty())
                        findCachedView<MyTextView>(R.id.tooman)?.gone()
                    else
                        findCachedView<MyTextView>(R.id.tooman)?.show()
                }

                DateInput -> {
                    findCachedView<AppCompatImageView>(R.id.iv_status)?.gone()
                }

                else -> {}
            }
        }

    }

    /**
     * The unchecked cast means the caller must ask for the real view type, or a ClassCastException
     * is thrown where the result is used. Only non-null results are cached, so a missing id is
     * searched again on every call.
     */
    fun <T : View> findCachedView(id: Int): T? {
        // Return the cached view if it is already in the cache, otherwise find the view and cache it
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }
    interface ValueChangedListener {
        fun onValueChanged(sana: SanaInput, value: String)
    }

    /**
     * Only one listener is held; each call to setValueChangedListener replaces the previous one.
     */
    private var valueChangedListener: ValueChangedListener? = null

    fun setValueChangedListener(valueChangedListener: ValueChangedListener) {
        this.valueChangedListener = valueChangedListener
    }

    /**
     * The layout has to be inflated before any lookup. errorTv has saving turned off so its error
     * text is not saved or restored with the instance state.
     */
    init {
        inflate(context, R.layout.root_input, this)
        findCachedView<MyTextView>(R.id.errorTv)!!.isSaveEnabled = false
        findCachedView<LinearLayout>(R.id.errorLayout)?.gone()
        findCachedView<SanaEditText>(R.id.et_input)?.addTextChangedListener(textWatcher)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SanaInput, 0, 0)
        // When sanaType is absent this defaults to 6, which is InvitationCodeInput; 8 and any
        // other value not listed become NormalInput.
        val inputTypes = typedArray.getInt(R.styleable.SanaInput_sanaType, 6)
        inputTypeMode = when (inputTypes) {
            0 -> {
                findCachedView<SanaEditText>(R.id.et_input)?.inputType = InputType.TYPE_CLASS_NUMBER
                MobileInput
            }

            1 -> {
                findCachedView<SanaEditText>(R.id.et_input)?.inputType = InputType.TYPE_CLASS_NUMBER
                NationalCodeInput
            }

            2 -> MainInput
            3 -> LatinInput
            4 -> {
                findCachedView<SanaEditText>(R.id.et_input)?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                EmailInput
            }

            5 -> {
                findCachedView<SanaEditText>(R.id.et_input)?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                findCachedView<AppCompatImageView>(R.id.iv_status)?.setImageResource(R.drawable.ic_eye_new)
                findCachedView<AppCompatImageView>(R.id.iv_status)?.show()
                PasswordInput
            }

            6 -> {
                findCachedView<SanaEditText>(R.id.et_input)?.inputType = InputType.TYPE_CLASS_NUMBER
                InvitationCodeInput
            }

            7 -> {
                findCachedView<SanaEditText>(R.id.et_input)?.inputType = InputType.TYPE_CLASS_NUMBER
                findCachedView<AppCompatImageView>(R.id.iv_status)!!.gone()
                findCachedView<SanaEditText>(R.id.et_input)?.setLongClickable(false)
                // AmountInput turns off long-press and passes a NoSelectionCallback as the
                // selection action-mode callback.
                findCachedView<SanaEditText>(R.id.et_input)?.setCustomSelectionActionModeCallback(NoSelectionCallback())
                AmountInput
            }

            9 -> {
                findCachedView<SanaEditText>(R.id.et_input)?.inputType = InputType.TYPE_CLASS_NUMBER
                ShebaInput
            }

            10 -> {
                findCachedView<SanaEditText>(R.id.et_input)?.inputType = InputType.TYPE_CLASS_TEXT
                findCachedView<AppCompatImageView>(R.id.iv_date)?.show()
                findCachedView<AppCompatImageView>(R.id.iv_status)?.gone()
                DateInput
            }

            else -> NormalInput
        }

        // When sanaInputType is present, it overrides the input type picked by the mode; -1 means
        // the attribute is absent. Filters still follow the mode.
        val inputTypeAttr = typedArray.getInt(R.styleable.SanaInput_sanaInputType, -1)
        if (inputTypeAttr != -1) {
            findCachedView<SanaEditText>(R.id.et_input)?.inputType = inputTypeAttr
        }

        // Falls back to the primary_text color when sanaTitleColor is not set.
        val titleColor = typedArray.getColor(R.styleable.SanaInput_sanaTitleColor, resources.getColor(R.color.primary_text))
        findCachedView<MyTextView>(R.id.title)?.setTextColor(titleColor)

        val text = typedArray.getString(R.styleable.SanaInput_sanaTitle)
        findCachedView<MyTextView>(R.id.title)?.text = text

        val hint = typedArray.getString(R.styleable.SanaInput_sanaHint)
        findCachedView<SanaEditText>(R.id.et_input)?.hint = hint

        // All attribute reads must happen before recycle; the TypedArray must not be touched
        // afterwards.
        typedArray.recycle()


        // Assigning filters replaces any filters from the layout XML. The maximum length is 11 for
        // mobile and national code, and 10 for invitation code and amount.
        when (inputTypeMode) {
            MobileInput -> {
                val maxLengthFilter = InputFilter.LengthFilter(11)
                findCachedView<SanaEditText>(R.id.et_input)?.filters = arrayOf(maxLengthFilter, PhoneDigitsFilter())
            }

            NationalCodeInput -> {
                val maxLengthFilter = InputFilter.LengthFilter(11)
                findCachedView<SanaEditText>(R.id.et_input)?.filters = arrayOf(maxLengthFilter, DigitsFilter())
            }

            InvitationCodeInput -> {
                val maxLengthFilter = InputFilter.LengthFilter(10)
                findCachedView<SanaEditText>(R.id.et_input)?.filters = arrayOf(maxLengthFilter, NumericOnlyFilter())
            }

            AmountInput -> {
                val maxLengthFilter = InputFilter.LengthFilter(10)
                findCachedView<SanaEditText>(R.id.et_input)?.filters = arrayOf(maxLengthFilter)
            }

            LatinInput -> {
                findCachedView<SanaEditText>(R.id.et_input)?.filters = arrayOf(LettersAndSpacesFilter())
                findCachedView<SanaEditText>(R.id.et_input)?.isSingleLine = true
            }

            else -> {

            }
        }
        // This replaces any focus listener on the inner field, so outside code should use
        // focusChangeListener instead.
        findCachedView<SanaEditText>(R.id.et_input)?.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    when (inputTypeMode) {
                        MobileInput -> {
                            // Clearing the message hides the error layout and turns the underline
                            // green while the user edits.
                            this.message = ""
                            val maxLengthFilter = InputFilter.LengthFilter(11)
                            findCachedView<SanaEditText>(R.id.et_input)?.filters = arrayOf(maxLengthFilter, PhoneDigitsFilter())
                        }

                        NationalCodeInput -> {
                            this.message = ""
                            val maxLengthFilter = InputFilter.LengthFilter(11)
                            findCachedView<SanaEditText>(R.id.et_input)?.filters = arrayOf(maxLengthFilter, DigitsFilter())
                        }

                        InvitationCodeInput -> {
                            this.message = ""
                            val maxLengthFilter = InputFilter.LengthFilter(10)
                            findCachedView<SanaEditText>(R.id.et_input)?.filters = arrayOf(maxLengthFilter, NumericOnlyFilter())
                        }

                        AmountInput -> {
                            this.message = ""
                            val maxLengthFilter = InputFilter.LengthFilter(10)
                            findCachedView<SanaEditText>(R.id.et_input)?.filters = arrayOf(maxLengthFilter)
                        }

                        LatinInput -> {
                            this.message = ""
                            findCachedView<SanaEditText>(R.id.et_input)?.filters = arrayOf(LettersAndSpacesFilter())
                            findCachedView<SanaEditText>(R.id.et_input)?.isSingleLine = true
                        }

                        MainInput -> {
                            this.message = ""
                        }

                        else -> {
                        }
                    }
                    if (min != null && max != null)
                        findCachedView<MyTextView>(R.id.autoFillTv)?.show()
                } else {
                    // For mobile input, leaving the field only checks the 09 prefix, so length is
                    // checked only when validate is called directly. LatinInput, MainInput,
                    // InvitationCodeInput and AmountInput call validate, which has no branch for
                    // them and leaves the message unchanged.
                    when (inputTypeMode) {
                        MobileInput -> {
                            validateMobileNumber()
                        }

                        EmailInput ->
                            validate()


                        NationalCodeInput ->
                            validate()


                        InvitationCodeInput ->
                            validate()


                        AmountInput ->
                            validate()


                        LatinInput ->
                            validate()


                        MainInput ->
                            validate()


                        PasswordInput ->
                            validate()


                        else -> {
                        }
                    }
                    findCachedView<MyTextView>(R.id.autoFillTv)?.gone()
                }
                // The wrapped listener is passed null as the view argument.
                focusChangeListener?.onFocusChange(null, hasFocus)

            }


        // The click listener is given this SanaInput and not the icon.
        findCachedView<AppCompatImageView>(R.id.iv_status)?.let { it.setOnClickListener(IconClickListener(this)) }

    }

    fun requestInputFocus() {
        findCachedView<SanaEditText>(R.id.et_input)?.requestFocus()
    }


    fun setWords(string: SpannableString) {
        findCachedView<MyTextView>(R.id.wordsTv)?.text = string
    }

    /**
     * isFocusable follows the enabled state. The watcher is removed before it is added again so
     * that repeated setEnabled(true) calls cannot register it twice.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        findCachedView<SanaEditText>(R.id.et_input)?.isFocusable = enabled
        findCachedView<AppCompatImageView>(R.id.iv_status)?.isClickable = enabled
        if (!enabled) {
            findCachedView<SanaEditText>(R.id.et_input)?.removeTextChangedListener(textWatcher)
        } else {
            findCachedView<SanaEditText>(R.id.et_input)?.removeTextChangedListener(textWatcher)
            findCachedView<SanaEditText>(R.id.et_input)?.addTextChangedListener(textWatcher)

        }
    }

    /**
     * Also applies the save flag to the inner field, so its text follows this view's saving
     * setting.
     */
    override fun setSaveEnabled(enabled: Boolean) {
        super.setSaveEnabled(enabled)
        findCachedView<SanaEditText>(R.id.et_input)?.isSaveEnabled = enabled
    }

    /**
     * The previous text is read before it is replaced, so the slide-in animation plays only when
     * the error goes from blank to shown. For example, setting "a" while empty slides the layout
     * from -(height + 16dp) to 0 over 300 ms; setting "b" while "a" is shown does not animate.
     * height is read before show, and the !! throws if errorLayout is missing.
     */
    var message: String?
        set(message) {
            val state = findCachedView<MyTextView>(R.id.errorTv)?.text.isNullOrBlank()

            findCachedView<MyTextView>(R.id.errorTv)?.text = message
            val height = findCachedView<LinearLayout>(R.id.errorLayout)?.height!!
            when {
                TextUtils.isEmpty(message) -> {
                    findCachedView<LinearLayout>(R.id.errorLayout)?.gone()
                    findCachedView<View>(R.id.line)?.setBackgroundColor(resources.getColor(R.color.green))
                }

                else -> {
                    findCachedView<LinearLayout>(R.id.errorLayout)?.show()
                    if (state) {
                        ObjectAnimator.ofFloat(findCachedView<LinearLayout>(R.id.errorLayout), "translationY", -(height.toFloat() + CoroutineLauncher.dpToPx(16)), 0f).apply {
                            duration = 300
                        }.start()
                    }
                    findCachedView<View>(R.id.line)?.setBackgroundColor(resources.getColor(R.color.red))
                }
            }

        }
        get() = findCachedView<MyTextView>(R.id.errorTv)?.text.toString()

    fun setHint(hint: String) {
        findCachedView<SanaEditText>(R.id.et_input)?.hint = hint
    }

    /**
     * Both accessors throw if et_input is missing. Setting the value triggers the watcher, so
     * amounts are reformatted and listeners are notified.
     */
    var value: String
        set(text) {
            findCachedView<SanaEditText>(R.id.et_input)!!.setText(text)
        }
        get() = findCachedView<SanaEditText>(R.id.et_input)!!.text.toString()

    /**
     * Returns true only when a mobile, email, national code or password value passes; every other
     * mode returns false and leaves message as it was. For example, mobile "0912345678" (10 chars)
     * fails and "09123456789" passes. The national code check counts characters only, from 4 to
     * 11, and the password needs at least 4 characters.
     */
    fun validate(): Boolean {

        when (inputTypeMode) {
            MobileInput -> {
                return if (value.startsWith("09") && value.length == 11) {
                    message = null
                    true
                } else {
                    message = context?.getString(R.string.mobile_number_not_valid)
                    false
                }
            }

            EmailInput -> {
                if (value.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                    message = "ایمیل وارد شده معتبر نمی\u200cباشد."
                    return false
                }
                message = null
                return true
            }

            NationalCodeInput -> {
                return if (value.length in 4..11) {
                    message = null
                    true
                } else {
                    message = context?.getString(R.string.phone_number_not_valid)
                    false
                }

            }

            PasswordInput -> {
                return if (value.isBlank()) {
                    message = "رمز عبور را وارد نمایید"
                    false
                } else if (value.length >= 4) {
                    message = null
                    true

                } else {
                    message = "رمز عبور باید حداقل ۴ کاراکتر باشد"
                    false

                }
            }

            else -> {
                return false
            }
        }
    }

    /**
     * Checks only the prefix, so a partial "0912" clears the message. In any other mode it always
     * clears the message.
     */
    fun validateMobileNumber() {
        when (inputTypeMode) {
            MobileInput -> {

                if (!value.startsWith("09")) {
                    message = context?.getString(R.string.mobile_number_not_valid)
                } else {
                    message = null
                }
            }

            else -> {
                message = null

            }
        }
    }

    companion object {
        const val DEFAULT_TYPE = 0
    }

    /**
     * If any inserted character is not an ASCII digit, the whole chunk is dropped by returning "".
     * For example, pasting "12a" inserts nothing. Returning null keeps the source unchanged.
     */
    class NumericOnlyFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            for (i in start until end) {
                if (source!![i] !in '0'..'9') {
                    return ""
                }
            }
            return null
        }
    }

    /**
     * Applies the same rule as NumericOnlyFilter: any non-ASCII-digit character drops the whole
     * insertion.
     */
    class PhoneDigitsFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            for (i in start until end) {
                if (source!![i] !in '0'..'9') {
                    return ""
                }
            }
            return null
        }
    }

    /**
     * Applies the same rule as NumericOnlyFilter; it is used for national code input.
     */
    class DigitsFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            for (i in start until end) {
                if (source!![i] !in '0'..'9') {
                    return ""
                }
            }
            return null
        }
    }

    /**
     * Removes characters one by one instead of rejecting the chunk, keeping letters from any
     * script and whitespace, so "ab1 c" becomes "ab c". It always returns a new String, even when
     * nothing was removed.
     */
    class LettersAndSpacesFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            var result = ""
            for (i in start until end) {
                if (source!![i].isWhitespace() || source[i].isLetter()) {
                    result += source[i]
                }
            }
            return result
        }
    }
}
