/*
 * Null-tolerant helpers for views. They set or test visibility, hide or show the soft keyboard,
 * and apply typefaces from FontSingleton. They also wrap click listeners with a typed view, defer
 * work until layout gives a non-zero size, and render a view into an ARGB_8888 bitmap. showGone
 * and showHide only choose between show, gone and hide, so every visibility change goes through
 * those three.
 */
package com.ixridex.a4client.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes

import com.ixridex.a4client.ui.common.widget.inputs.SanaInput
import com.ixridex.a4client.utils.FontSingleton

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun View?.show() {
    this?.visibility = View.VISIBLE
}

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun View?.gone() {
    this?.visibility = View.GONE
}

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun View?.hide() {
    this?.visibility = View.INVISIBLE
}

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun View?.showGone(show: Boolean) {
    if (show) this?.show() else this?.gone()
}

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun View?.showHide(show: Boolean) {
    if (show) this?.show() else this?.hide()
}

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun View?.isVisible(): Boolean = this?.visibility == View.VISIBLE

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
val View.isGone
    inline get() = this.visibility == View.GONE

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
val View.isInvisible
    inline get() = this.visibility == View.INVISIBLE

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun View.getColor(@ColorRes colorId: Int) = context.getColorEx(colorId)

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun View?.hideKeyboard() {
    try {
        // The safe cast yields null rather than throwing when no InputMethodManager is returned.
        val imm = this?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // An inactive manager has no keyboard to hide, so it returns early. A null manager falls
        // through, and the safe call below does nothing.
        if (imm != null && !imm.isActive) return
        imm?.hideSoftInputFromWindow(this?.windowToken, 0)
    } catch (e: Exception) {
        // Ignore exception
    }
}

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun View.showKeyboard() {
    try {
        // Focus is requested before showSoftInput so the keyboard has a target. SanaInput uses its
        // own requestInputFocus, and other views are focused only when focusable.
        if (this is SanaInput) requestInputFocus() else if (this.isFocusable) requestFocus()
        // A failed hard cast throws here, and the catch below swallows it.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    } catch (e: Exception) {
        // Ignore exception
    }
}

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun TextView.bold() {
    // In layout editor preview the typeface is left unchanged.
    if (!isInEditMode) typeface = FontSingleton.bold
}

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun TextView.regular() {
    if (!isInEditMode) typeface = FontSingleton.regular
}

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun TextView.light() {
    if (!isInEditMode) typeface = FontSingleton.light
}

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun <T : View> T?.click(block: (T) -> Unit) = this?.setOnClickListener {
    // The listener receives the clicked view typed as View, and the unchecked cast restores T for
    // block.
    block(it as T)
}

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
inline fun <T : View> T.afterMeasured(crossinline f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener is removed only through a live observer.
            if (viewTreeObserver.isAlive) {
                // Layout passes with a zero width or height are ignored. The listener stays
                // registered until both are positive, then removes itself before calling f, so f
                // runs once.
                if (measuredWidth > 0 && measuredHeight > 0) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    f()
                }
            }
        }
    })
}

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun View.getBitmap(): Bitmap {
    val width = width
    val height = height
    // createBitmap rejects a zero width or height, so call this after layout, for example from
    // afterMeasured.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    draw(canvas)
    canvas.save()
    return bitmap
}

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun View.getBitmap(x: Int, y: Int, mWidth: Int, mHeight: Int): Bitmap {
    val width = width
    val height = height
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    draw(canvas)
    canvas.save()
    // The crop must fit inside the full render. For a 100-pixel-wide view, x=20 allows mWidth up
    // to 80, not 81, and the same applies to y and mHeight against height.
    return Bitmap.createBitmap(bitmap, x, y, mWidth, mHeight)
}

@Deprecated("try togo to ViewExt", ReplaceWith("com.ixridex.a4client.ext.view"))
fun View.getString(@StringRes stringResId: Int) = resources.getString(stringResId)
