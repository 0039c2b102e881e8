package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The order-detail key/value grid: the rows of [DoneGridKeyValueView], added under the name the
 * order screens call.
 */
class GridKeyValueView(context: Context, attrs: AttributeSet?) : DoneGridKeyValueView(context, attrs) {

    fun add(key: String?, value: String?) = addRow(key, value)
}
