/*
 * A search field widget that inflates its layout into itself, passes each text change in et to an
 * optional query listener and takes an optional hint from XML attributes. Tapping iv moves focus
 * to et, and tapping ic empties et, which reaches the listener as an empty query. ic is visible
 * only while et has focus.
 */
package com.ixridex.a4client.ui.common.widget.search

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.addTextChangedListener
import com.ixridex.a4client.extensions.click
import com.ixridex.a4f3client.R
import kotlin.coroutines.CoroutineContext
import kotlinx.android.synthetic.main.root_search_view_new.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class SanaSearchView constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs), CoroutineScope{

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Coroutines launched from this view run on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    val text : String
        get() = et.text.toString()

    private var queryTextListener: OnQueryTextListener? = null

    init {
        isFocusable = true
        isClickable = true

        // Inflation must come first, because the synthetic iv, ic and et references below resolve
        // against the inflated children.
        View.inflate(context, R.layout.root_search_view_new, this)
        iv.setOnClickListener{
                et.requestFocus()
        }
        ic.click { et.setText("") }
        et.setOnFocusChangeListener{ _, hasFocus ->
            ic.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }

        // Changes made before a listener is set are not reported, and the Boolean the listener
        // returns is ignored.
        et.addTextChangedListener { text ->
            queryTextListener?.onQueryTextChange(text.toString())
        }

        val array: TypedArray = context.obtainStyledAttributes(
            attrs, R.styleable.SanaSearchView, 0, 0
        )

        // The layout's own hint is replaced only when a non-empty value is given.
        val hint = array.getString(R.styleable.SanaSearchView_searchHint)
        if (!TextUtils.isEmpty(hint)) {
            et.hint = hint
        }

        array.recycle()
    }

    fun setOnQueryTextListener(listener: OnQueryTextListener) {
        queryTextListener = listener
    }

    interface OnQueryTextListener {
        fun onQueryTextChange(newText: String): Boolean
    }
}
