package com.ixridex.a4client.extensions

import android.view.View

// The view helpers of ViewExtenstions.kt in call form, `show(view)` for `view.show()`, as the
// profile screens call them.

fun show(view: View?) = view.show()

fun hide(view: View?) = view.hide()

fun gone(view: View?) = view.gone()

fun showGone(view: View?, show: Boolean) = view.showGone(show)

fun <T : View> click(view: T?, block: (T) -> Unit) = view.click(block)

fun showKeyboard(view: View) = view.showKeyboard()

fun hideKeyboard(view: View?) = view.hideKeyboard()
