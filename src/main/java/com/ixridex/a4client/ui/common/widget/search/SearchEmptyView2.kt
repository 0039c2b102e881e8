/*
 * A vertical LinearLayout that inflates its content from a layout resource into itself when it is
 * built; its constructor requires a non-null AttributeSet.
 */
package com.ixridex.a4client.ui.common.widget.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.ixridex.a4f3client.R

class SearchEmptyView2 (context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {


    init {
        View.inflate(context, R.layout.view_search_empty_2, this)
        orientation = VERTICAL
    }



    // Always throws a NullPointerException.
    fun setEmptyText(@StringRes resId: Int) {
        throw NullPointerException()
    }

    // Always throws a NullPointerException.
    fun setEmptyText(text: CharSequence) {
        throw NullPointerException()
    }


}
