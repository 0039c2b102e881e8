/*
 * Inflates layouts against this ViewGroup and lists its direct children.
 */
package com.ixridex.a4client.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

@Deprecated("try togo to ViewGroupExt", ReplaceWith("com.ixridex.a4client.ext.viewGroup"))
fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View {
    // The parent supplies layout params, and attachToRoot false leaves the view unattached.
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}

/**
 * The list is in index order and is empty when childCount is 0.
 */
@Deprecated("try togo to ViewGroupExt", ReplaceWith("com.ixridex.a4client.ext.viewGroup"))
fun ViewGroup.childes(): List<View> = (0 until childCount).map { i -> getChildAt(i) }
