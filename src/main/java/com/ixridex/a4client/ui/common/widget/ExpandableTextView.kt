/*
 * Shows a titled block of text that starts collapsed to a line limit and expands on tap. setText
 * lifts the limit so every line lays out, then a posted checkOverflow compares the real line count
 * with the limit. It clamps the text and shows the more label only on overflow, and tapping the
 * text or the label expands it fully.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R

class ExpandableTextView : ConstraintLayout {
    private var maxLines: Int = DEFAULT_VALUE

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        inflate(context, R.layout.root_expandable_text, this)
        // The limit is 3 lines unless maxLinesCollapsed overrides it. Text from the expandText
        // attribute is not measured here, so the more label stays hidden until setText receives
        // different text.
        maxLines = 3
        if (attrs != null) {
            val customStyleAttr = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView, 0, 0)
            val title = customStyleAttr.getString(R.styleable.ExpandableTextView_expandTitle)
            if (!TextUtils.isEmpty(title)) {
                findViewById<MyTextView>(R.id.title)!!.text = title
            }
            val text = customStyleAttr.getString(R.styleable.ExpandableTextView_expandText)
            if (!TextUtils.isEmpty(text)) {
                findViewById<MyTextView>(R.id.text)!!.text = text
            }
            maxLines = customStyleAttr.getInt(R.styleable.ExpandableTextView_maxLinesCollapsed, maxLines)
            customStyleAttr.recycle()
        }
        findViewById<MyTextView>(R.id.more)?.gone()
        findViewById<View>(R.id.text)?.setOnClickListener {
            showAllText()
        }
        findViewById<View>(R.id.more)?.setOnClickListener {
            showAllText()
        }
    }

    fun prepareMeasure() {
        // Posting delays the check until after the next layout pass, when lineCount reflects the
        // new text.
        findViewById<TextView>(R.id.text)?.maxLines = 100
        findViewById<TextView>(R.id.text)?.post {
            checkOverflow()
        }
    }


    fun checkOverflow() {
        val lineCount: Int = findViewById<TextView>(R.id.text)!!.lineCount
        // With a limit of 3, text of 3 lines stays fully shown, while 5 lines are cut to 3 and the
        // more label appears.
        if (lineCount <= maxLines) return
        findViewById<TextView>(R.id.text)?.maxLines = maxLines
        findViewById<MyTextView>(R.id.more)?.show()
    }

    fun showAllText() {
        findViewById<MyTextView>(R.id.more)?.gone()
        findViewById<TextView>(R.id.text)?.maxLines = Int.MAX_VALUE
        findViewById<View>(R.id.text)?.post {
        }
    }

    fun setText(text: String?) {
        // Identical text returns early, so binding the same text again does not collapse text the
        // user has already expanded.
        if (TextUtils.equals(findViewById<MyTextView>(R.id.text)?.text.toString(), text)) return
        findViewById<TextView>(R.id.text)?.text = text
        prepareMeasure()
    }


    fun setText(text: Spannable?) {
        if (TextUtils.equals(findViewById<MyTextView>(R.id.text)?.text?.let {
                SpannableString.valueOf(it)
            }, text)) return
        findViewById<TextView>(R.id.text)?.text = text
        prepareMeasure()
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.title)?.text = title
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
