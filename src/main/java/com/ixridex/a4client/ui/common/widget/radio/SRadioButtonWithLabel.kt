/*
 * A labelled radio row that inflates root_radiobutton_with_label and keeps the SRadioButton with
 * id radio2. A click anywhere on the row only ever turns it on. An already checked row ignores the
 * click. Otherwise the click checks the button and notifies listener with true. Assigning
 * isChecked writes the button directly without calling the listener, so from this class a row can
 * be turned off only that way.
 */
package com.ixridex.a4client.ui.common.widget.radio

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView

class SRadioButtonWithLabel@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs){

    var listener: OnCheckedChangedListener? = null
    /**
     * Delegates to radioButton, which is assigned during init, so it always reflects the live
     * button state.
     */
    var isChecked:Boolean
        get() = radioButton.checked
        set(value) {
            radioButton.checked = value
        }
    private var viewId = 0
    private lateinit var radioButton: SRadioButton

    interface OnCheckedChangedListener {
        fun onCheckedChanged(view: SRadioButtonWithLabel, isOn: Boolean)
    }

    init {
        init(context)
    }
    private fun init(context: Context) {
        View.inflate(context, R.layout.root_radiobutton_with_label, this).apply {
            radioButton = findViewById(R.id.radio2)
            // The click handler sits on the row itself, so taps on the label also count.
            this@SRadioButtonWithLabel.click {
                startChangeChecked()
            }
        }

    }

    fun setText(text: String?) {
        findViewById<MyTextView>(R.id.text)?.text = text
    }

    private fun startChangeChecked() {
        // This guard makes repeated clicks on a checked row do nothing, so the listener fires only
        // on an off-to-on change.
        if (radioButton.checked) {
            return
        }
        radioButton.checked = true
        listener?.onCheckedChanged(this, radioButton.checked)
    }

    /**
     * If the label view is missing, the null text becomes the string "null".
     */
    fun getText() = findViewById<MyTextView>(R.id.text)?.text.toString()


    /**
     * setId records the id in viewId and passes it on to the View; getId reads the View's own id.
     */
    override fun setId(id: Int) {
        viewId = id
        super.setId(id)
    }

    override fun getId(): Int {
        return super.getId()
    }
}
