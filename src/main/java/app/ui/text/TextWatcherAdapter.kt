/*
 * Reacts to text edits for one of three targets, casting target to the type its kind expects, so a
 * mismatched pair fails with ClassCastException on the first edit that reaches the cast.
 * afterTextChanged acts only for kinds 0 and 1, onTextChanged acts only for the search kind, and
 * beforeTextChanged does nothing. On the search path, the text is compared with x0, which is set
 * to the current text at the end of every call, so the listener block is skipped when the text has
 * not changed.
 */
package app.ui.text

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView

import com.google.android.material.textfield.TextInputLayout

import search.SearchFragment

/**
 * Text watcher shared by several targets; [kind] selects the behaviour:
 * 0 for an [InputIconDelegate], 1 for a [TextInputLayout], any other value for a [SearchView].
 */
class TextWatcherAdapter(
    val target: Any,
    val kind: Int,
) : TextWatcher {

    // No-op text callbacks.
    private fun handleAfterText(s: Editable) {}

    private fun handleBeforeChange(start: Int, before: Int, count: Int, sequence: CharSequence) {}

    private fun ignoreTextChange(start: Int, before: Int, count: Int, sequence: CharSequence) {}

    private fun ignoreBeforeTextChange(start: Int, before: Int, count: Int, sequence: CharSequence) {}

    private fun ignoreChangeEvent(start: Int, before: Int, count: Int, sequence: CharSequence) {}

    private fun ignoreEditEvent(start: Int, before: Int, count: Int, sequence: CharSequence) {}

    override fun afterTextChanged(editable: Editable) {
        when (kind) {
            0 -> {
                val delegate = target as InputIconDelegate
                // The presence callback fires only when the layout has no suffix text; while a
                // suffix is set, typing never calls the delegate.
                if (delegate.textInputLayout.suffixText == null) {
                    // Any non-empty text passes true: typing "abc" gives true, and clearing the
                    // field gives false.
                    delegate.onTextPresenceChanged(editable.length > 0)
                }
            }
            1 -> {
                val t = target as TextInputLayout
                t.s(!t.g1, false)
                // n and t are called only when their flags are set, and each receives the full
                // text length rather than the size of the change.
                if (t.u) t.n(editable.length)
                if (animation.M) t.t(editable.length)
            }
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        when (kind) {
            // Kinds 0 and 1 react only after the change, so nothing runs here.
            0, 1 -> {}
            else -> {
                val t = target as SearchView
                t.y0 = animation.N.text
                // Emptiness is judged on y0 after it has been refreshed from the view's text, not
                // on charSequence.
                val empty = TextUtils.isEmpty(t.y0)
                t.v(!empty)
                val enabled = t.w0
                var visibility = View.GONE
                // U becomes visible and S is hidden only when w0 is true, p0 is false and the text
                // is empty. Otherwise U is hidden and S keeps its current visibility.
                if (enabled && !t.p0 && empty) {
                    animation.S.visibility = View.GONE
                    visibility = View.VISIBLE
                }
                animation.U.visibility = visibility
                t.r()
                t.u()
                // The block needs a non-null l0 and text that differs from x0. l0 is cast to
                // SearchFragment, so a listener of any other type throws. In both outcomes the
                // view found in the fragment's content view has its text cleared.
                if (t.l0 != null && !TextUtils.equals(charSequence, t.x0)) {
                    val listener = t.l0
                    val query = charSequence.toString()
                    val fragment = listener as SearchFragment
                    if (!query.isBlank()) {
                        val root = fragment.contentView
                        (root?.findViewById<View>(2131296603) as TextView).text = null
                    } else {
                        val root = fragment.contentView
                        (root?.findViewById<View>(2131296603) as TextView).text = null
                    }
                }
                // This is stored after the listener check, so the next call compares against this
                // text.
                t.x0 = charSequence.toString()
            }
        }
    }
}
