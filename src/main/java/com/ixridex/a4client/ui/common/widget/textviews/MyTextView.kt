/*
 * Extends the AppCompat text view with custom XML attributes read once at construction: a font
 * choice, a hide-when-empty flag, a strike-through flag and start/end drawables. When the hide
 * flag is set, blank starting text hides the view, and a text watcher then switches between gone
 * and visible as the text changes. All attribute handling, the watcher included, runs only when
 * attrs is non-null.
 */
package com.ixridex.a4client.ui.common.widget.textviews

import android.content.Context
import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.ixridex.a4client.extensions.bold
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.light
import com.ixridex.a4client.extensions.regular
import com.ixridex.a4f3client.R
import com.ixridex.a4client.utils.FontSingleton
import compat.TextStyler

class MyTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * Read by the watcher on every change, so setting it in code later affects later edits but
     * does not hide the current text.
     */
    var goneIfEmpty: Boolean = false
    init {
        if (attrs != null) {
            val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MyTextView)
            // textFont defaults to 0, so an unset attribute takes the first branch; values outside
            // 0 to 2 do nothing.
            when (styledAttributes.getInt(R.styleable.MyTextView_textFont, 0)) {
                0 -> this.regular()
                1 -> this.bold()
                2 -> this.light()
            }
            goneIfEmpty = styledAttributes.getBoolean(R.styleable.MyTextView_goneIfEmpty, false)
            if (goneIfEmpty) {
                // This check uses isBlank, so whitespace-only text hides the view here, while the
                // watcher below uses isEmpty and shows the view for the same text.
                if (text.isBlank()) this.gone()
            }
            // Attribute 5 is read but has no effect.
            styledAttributes.getBoolean(R.styleable.MyTextView_tvSelectable, false)
            if (styledAttributes.getBoolean(R.styleable.MyTextView_tvStrike, false)) {
                // OR keeps the flags already on the paint.
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            // An id of 0 leaves that side with no drawable.
            TextStyler.Drawables.setRelativeWithIntrinsicBounds(
                this,
                styledAttributes.getResourceId(R.styleable.MyTextView_tvDrawableStart, 0),
                0,
                styledAttributes.getResourceId(R.styleable.MyTextView_tvDrawableEnd, 0),
                0
            )

            styledAttributes.recycle()

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    // A null editable makes the comparison false and so sets VISIBLE.
                    if (goneIfEmpty) visibility = if (editable?.isEmpty() == true) View.GONE else View.VISIBLE
                }
            })
        }
    }

    /** Bold or regular app font (GenderView marks the chosen option bold). */
    fun setFont(bold: Boolean) {
        // Skipped in the layout editor, which keeps the default typeface.
        if (!isInEditMode) typeface = if (bold) FontSingleton.bold else FontSingleton.regular
    }
}
