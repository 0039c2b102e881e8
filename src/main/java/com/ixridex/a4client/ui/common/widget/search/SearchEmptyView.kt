/*
 * A vertical LinearLayout that inflates its own layout on construction and lets callers set its
 * message from a string resource or any character sequence.
 */
package com.ixridex.a4client.ui.common.widget.search

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView

import com.ixridex.a4f3client.R

class SearchEmptyView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_search_empty, this)
        orientation = VERTICAL
    }


    /**
     * Looked up lazily on first setter call, after init has already inflated the layout.
     */
    private val emptyText: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.empty_text) }

    fun setEmptyText(@StringRes resId: Int) = emptyText.setText(resId)

    fun setEmptyText(text: CharSequence) {
        emptyText.text = text
    }
}
