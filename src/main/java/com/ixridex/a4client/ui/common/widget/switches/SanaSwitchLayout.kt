/*
 * A row that wraps a SanaSwitch, inflated from a layout, together with a text label found by id. A
 * tap anywhere on the row flips the switch, which animates itself, and then reports the new state
 * to the listener. Setting isChecked in code changes the switch without notifying anyone.
 */
package com.ixridex.a4client.ui.common.widget.switches

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R
import kotlinx.android.synthetic.main.root_switch.view.*

class SanaSwitchLayout(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    // If no view with that id is found, the safe call yields null, and toString() turns it into
    // the string "null".
    var text : String
        get() = findViewById<MyTextView>(R.id.text)?.text.toString()
        set(text) {
            findViewById<MyTextView>(R.id.text)?.text = text
        }

    var listener: OnCheckedChangedListener?
        get() = changeListener
        set(value) {
            changeListener = value
        }

    var isChecked: Boolean
        set(value) {sanaSwitch.checked = value}
        get() {return sanaSwitch.checked}

    private lateinit var sanaSwitch: SanaSwitch
    private var changeListener: OnCheckedChangedListener? = null

    init{
        sanaSwitch = View.inflate(context, R.layout.root_switch,this).switch2

        // A tap anywhere on the layout toggles the inner switch and tells the listener.
        setOnClickListener {
            sanaSwitch.checked = !sanaSwitch.checked
            changeListener?.onCheckedChanged(this, sanaSwitch.checked)
        }
    }

    constructor(context: Context, left: Int, other : Int) : this(context,null) {
        // Padding is set in left, top, right, bottom order, so (16, 8) gives left 16, top 8, right
        // 8 and bottom 16.
        setPadding(left,other,other,left)
    }

    interface OnCheckedChangedListener {
        fun onCheckedChanged(switches: SanaSwitchLayout, isChecked: Boolean)
    }



}
