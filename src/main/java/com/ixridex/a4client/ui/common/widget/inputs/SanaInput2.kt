/*
 * Wraps a titled text field from root_input2 with a status icon, an error message area and an
 * underline, set up for one input kind chosen by the sanaType attribute. init reads the styled
 * attributes, picks inputKind, and sets the field's input type and filters. It also attaches
 * valueWatcher, which shows or hides the status icon and amount label on each change and reformats
 * amounts. setMessage switches between the error state and the normal green underline, and every
 * child lookup goes through findCachedView.
 */
package com.ixridex.a4client.ui.common.widget.inputs

import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.extensions.show
import util.CoroutineLauncher
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import handlers.FocusChangeHandler
import com.ixridex.a4client.ui.common.widget.edittexts.SanaEditText
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R
import lb.NoSelectionCallback as NoSelectionActionCallback
import listeners.StatusIconClickListener

class SanaInput2(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    companion object {
        const val DEFAULT_TYPE = 0

        // Input kinds; 0 means no kind set
        private const val MOBILE = 1
        private const val PHONE = 2
        private const val DESCRIPTION = 3
        private const val NAME = 4
        private const val EMAIL = 5
        private const val INTERNET_PASSWORD = 6
        private const val NID = 7
        private const val AMOUNT = 8
        private const val CARD_NO = 9
        private const val DATE = 10
        private const val TEXT = 11
    }
    interface ValueChangedListener {
    }

    /**
     * Maps child view ids to views; findCachedView fills it lazily and stores only views it finds.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    val passwordType = 129
    val visiblePasswordType = 144

    /**
     * Assigned only in init, where the when always sets a kind, falling back to TEXT for unmatched
     * attribute values.
     */
    var inputKind = 0
        private set


    private val valueWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
       // For every kind except the password one, the status icon is shown only while the field has
       // text. The AMOUNT and DATE checks run after that rule and hide the icon again, so they
       // must stay below it.
       override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            if (inputKind != INTERNET_PASSWORD) {
                if (s.isEmpty()) {
                    findCachedView(R.id.iv_status)?.gone()

                } else {
                    findCachedView(R.id.iv_status)?.show()

                }
            }
            if (inputKind == AMOUNT) {
                findCachedView(R.id.iv_status)?.gone()

                if (s.isEmpty()) {
                    findCachedView(R.id.tooman)?.gone()

                } else {
                    findCachedView(R.id.tooman)?.show()

                }
            }
            if (inputKind == DATE) {
                findCachedView(R.id.iv_status)?.gone()

            }

        }

        override fun afterTextChanged(s: Editable) {

            // Reformats the amount with separators without re-triggering this watcher
            if (inputKind == AMOUNT) {
                // Commas come from earlier formatting, so they are removed before parsing. A lone
                // 0 clears the field; that setText re-enters this method with empty text, which
                // stops at the length check.
                val amount = s.toString().replace(",", "");
                if (amount.equals("0")) {
                    (findCachedView(R.id.et_input) as SanaEditText?)?.setText("")
                    return
                }
                if (amount.length == 0) return
                // A value that does not fit an Int, such as 9999999999, fails to parse and is left
                // as typed without separators. Otherwise the watcher detaches itself so setText
                // does not re-enter it, writes the sep() form, moves the caret to the end, then
                // reattaches.
                val parsed = amount.toIntOrNull() ?: return
                (findCachedView(R.id.et_input) as SanaEditText?)?.removeTextChangedListener(this)
                (findCachedView(R.id.et_input) as SanaEditText?)?.setText(
                    parsed.sep()
                )
                (findCachedView(R.id.et_input) as SanaEditText?)?.setSelection((findCachedView(R.id.et_input) as SanaEditText?)?.text?.length!!)
                (findCachedView(R.id.et_input) as SanaEditText?)?.addTextChangedListener(this)
            }

        }
    }


    /**
     * Reads and writes the inner field directly. The casts are non-null, so both throw if et_input
     * is missing, and setting a value runs valueWatcher just as typing does.
     */
    var value: String
        get() = (findCachedView(R.id.et_input) as SanaEditText).text.toString()
        set(value) {
            (findCachedView(R.id.et_input) as SanaEditText).setText(value)
        }

    var focusChangeListener: OnFocusChangeListener? = null

    /**
     * Disabling also detaches valueWatcher, so text changes made while disabled skip the icon and
     * amount handling. Enabling removes the watcher before adding it, so repeated calls never
     * attach it twice.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        findCachedView(R.id.et_input)?.setFocusable(enabled)
        findCachedView(R.id.iv_status)?.setClickable(enabled)
        val watcher = valueWatcher
        if (!enabled) (findCachedView(R.id.et_input) as SanaEditText?)?.removeTextChangedListener(watcher)
        else (findCachedView(R.id.et_input) as SanaEditText?)?.run {
            removeTextChangedListener(watcher)
            addTextChangedListener(watcher)
        }
    }


    fun setHint(hint: String) {
        (findCachedView(R.id.et_input) as SanaEditText?)?.setHint(hint)
    }

    /**
     * A null or empty error hides the message area and turns the underline green. Otherwise the
     * message slides down over 300 ms from its layout height plus 16dp above its place, and the
     * underline turns red. The height is read before the area is shown, and the !! throws if
     * errorLayout is missing.
     */
    fun setMessage(error: String?) {
        (findCachedView(R.id.errorTv) as MyTextView?)?.text = error
        val layoutHeight = findCachedView(R.id.errorLayout)?.height!!

        if (TextUtils.isEmpty(error)) {
            findCachedView(R.id.errorLayout)?.gone()

            findCachedView(R.id.line)
                ?.setBackgroundColor(resources.getColor(R.color.green))
        } else {
            findCachedView(R.id.errorLayout)?.show()

            ObjectAnimator.ofFloat(
                findCachedView(R.id.errorLayout),
                "translationY",
                -layoutHeight - CoroutineLauncher.dp(16),
                    0f
            ).apply {
                duration = 300;start()
            }
            findCachedView(R.id.line)?.setBackgroundColor(resources.getColor(R.color.red))
        }

    }

    /**
     * Forwarded so the inner field's saved state follows this view's setting.
     */
    override fun setSaveEnabled(enabled: Boolean) {
        super.setSaveEnabled(enabled)
        findCachedView(R.id.et_input)?.setSaveEnabled(enabled)
    }

    fun setValueChangedListener(valueChangedListener: ValueChangedListener) {
    }

    init {

        // Must come first, because every later findCachedView call looks up children of this
        // inflated layout. The error text is excluded from state saving, and the error area starts
        // hidden.
        inflate(context, R.layout.root_input2, this)
        (findCachedView(R.id.errorTv) as MyTextView).isSaveEnabled = false
        findCachedView(R.id.errorLayout)?.gone()
        (findCachedView(R.id.et_input) as SanaEditText?)?.addTextChangedListener(valueWatcher)


        val a: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.SanaInput, 0, 0)

        // Attribute values run one lower than the kind constants, for example 7 selects AMOUNT.
        // The value 8 and unknown values fall to TEXT, and a missing attribute defaults to 6,
        // which selects NID.
        when (a.getInt(R.styleable.SanaInput_sanaType, 6)) {
            0 -> {
                inputKind = MOBILE
                (findCachedView(R.id.et_input) as SanaEditText?)?.inputType = InputType.TYPE_CLASS_NUMBER

            }
            1 -> {
                inputKind = PHONE
                (findCachedView(R.id.et_input) as SanaEditText?)?.inputType = InputType.TYPE_CLASS_NUMBER

            }
            2 -> inputKind =
                DESCRIPTION
            3 -> inputKind =
                NAME
            4 -> {
                inputKind =
                    EMAIL
                (findCachedView(R.id.et_input) as SanaEditText?)?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            5 -> {

                inputKind =
                    INTERNET_PASSWORD

                (findCachedView(R.id.et_input) as SanaEditText?)?.inputType = passwordType
                (findCachedView(R.id.iv_status) as AppCompatImageView?)?.setImageResource(R.drawable.ic_showpass)
            }
            6 -> {
                inputKind =
                    NID
                (findCachedView(R.id.et_input) as SanaEditText?)?.inputType = InputType.TYPE_CLASS_NUMBER

            }
            7 -> {
                inputKind =
                    AMOUNT
                (findCachedView(R.id.et_input) as SanaEditText?)?.inputType = InputType.TYPE_CLASS_NUMBER
                (findCachedView(R.id.iv_status) as AppCompatImageView).gone()

                findCachedView(R.id.et_input)?.isLongClickable = false
                (findCachedView(R.id.et_input) as SanaEditText?)?.customSelectionActionModeCallback =
                    NoSelectionActionCallback()
            }
            9 -> {
                inputKind =
                    CARD_NO
                (findCachedView(R.id.et_input) as SanaEditText?)?.inputType = InputType.TYPE_CLASS_NUMBER
            }

            10 -> {
                inputKind =
                    DATE
                (findCachedView(R.id.et_input) as SanaEditText?)?.inputType = InputType.TYPE_CLASS_TEXT
                findCachedView(R.id.iv_date)?.show()
                findCachedView(R.id.iv_status)?.gone()

            }
            else -> inputKind = TEXT
        }

        // An explicit sanaInputType is applied after the kind's own input type, so it overrides
        // it.
        val inputType = a.getInt(R.styleable.SanaInput_sanaInputType, -1)
        if (inputType != -1) {
            (findCachedView(R.id.et_input) as SanaEditText?)?.inputType = a.getInt(
                R.styleable.SanaInput_sanaInputType,
                InputType.TYPE_CLASS_TEXT
            )
        }

        val textColor = a.getColor(R.styleable.SanaInput_sanaTitleColor, this.resources.getColor(R.color.primary_text))
        (findCachedView(R.id.title) as MyTextView?)?.setTextColor(textColor)

        val title = a.getString(R.styleable.SanaInput_sanaTitle)
        (findCachedView(R.id.title) as MyTextView?)?.text = title

        val hint = a.getString(R.styleable.SanaInput_sanaHint)
        (findCachedView(R.id.et_input) as SanaEditText?)?.hint = hint

        // Recycled only after the last attribute read.
        a.recycle()


        // Each branch replaces the field's whole filter list: MOBILE and PHONE allow at most 11
        // digits, NID 10 digits and AMOUNT 10 characters. Kinds without a branch keep the filters
        // the field already had.
        when (inputKind) {
            MOBILE -> {
                val filterArray = arrayOfNulls<InputFilter>(2)
                filterArray[0] = InputFilter.LengthFilter(11)
                filterArray[1] = PhoneDigitsFilter()
                (findCachedView(R.id.et_input) as SanaEditText?)?.filters = filterArray
            }
            PHONE -> {
                val filterArray = arrayOfNulls<InputFilter>(2)
                filterArray[0] = InputFilter.LengthFilter(11)
                filterArray[1] = DigitsOnlyFilter()
                (findCachedView(R.id.et_input) as SanaEditText?)?.filters = filterArray
            }
            NAME -> {
                (findCachedView(R.id.et_input) as SanaEditText?)?.filters = arrayOf(LettersOnlyFilter())
                (findCachedView(R.id.et_input) as SanaEditText?)?.setSingleLine(true)
            }
            NID -> {
                val filterArray = arrayOfNulls<InputFilter>(2)
                filterArray[0] = InputFilter.LengthFilter(10)
                filterArray[1] = ShortDigitsFilter()
                (findCachedView(R.id.et_input) as SanaEditText?)?.filters = filterArray
            }
            AMOUNT -> {
                val filterArray = arrayOfNulls<InputFilter>(1)
                filterArray[0] = InputFilter.LengthFilter(10)
                (findCachedView(R.id.et_input) as SanaEditText?)?.filters = filterArray
            }
        }

        findCachedView(R.id.et_input)?.onFocusChangeListener =
            FocusChangeHandler(1, this)

        findCachedView(R.id.iv_status)?.setOnClickListener(
            StatusIconClickListener(
                0,
                this
            )
        )
    }

    /**
     * Returns the cached child, or looks it up with findViewById and caches it; a cache hit is
     * simply stored again. A missing id returns null and is searched for again on every call.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view?.apply { viewCache[id] = this } == null) {
            view = findViewById(id)
            if (view?.apply { viewCache[id] = this } == null) {
                return null
            }
        }
        return view
    }

    /**
     * Returning empty text drops the whole inserted chunk if any character is outside 0 to 9, so
     * pasting 12a3 inserts nothing. Returning null keeps the insertion unchanged. A null source
     * throws at the !!.
     */
    class DigitsOnlyFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            for (i in start until end) if (source!![i] < '0' || source[i] > '9') {
                return ""
            }
            return null
        }
    }
    /**
     * Applies the same all-or-nothing digit check as DigitsOnlyFilter.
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
            for (i in start until end) if (source!![i] < '0' || source[i] > '9') {
               return ""
            }
            return null
        }
    }
    /**
     * Unlike the digit filters, this keeps letters and whitespace one by one and drops the rest,
     * so ab1 c becomes ab c. It always returns a new String, so any spans on the inserted text are
     * lost.
     */
    class LettersOnlyFilter : InputFilter {
        override fun filter(
            source: CharSequence?, start: Int, end: Int,
            dest: Spanned?, dstart: Int, dend: Int
        ): CharSequence {
            var filtered = ""
            for (i in start until end) {
                val character = source!![i]
                if (Character.isWhitespace(character) || Character.isLetter(character)) {
                    filtered += source[i]
                }
            }
            return filtered
        }
    }
    /**
     * Applies the same all-or-nothing digit check as DigitsOnlyFilter; the NID kind pairs it with
     * a 10-character length limit.
     */
    class ShortDigitsFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {

            for (i in start until end) if (source!![i] < '0' || source[i] > '9') {
                return ""
            }
            return null
        }
    }
}
