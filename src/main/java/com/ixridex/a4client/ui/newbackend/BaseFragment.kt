/*
 * Fragment base that keeps its attaching context cast to the activity type T; hostActivity is
 * unset, and reading it throws, until onAttach runs.
 */
package com.ixridex.a4client.ui.newbackend

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

abstract class BaseFragment<out T : Activity>(layoutId: Int) : Fragment(layoutId) {
    lateinit var hostActivity: @UnsafeVariance T
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The attaching context is the hosting activity
        @Suppress("UNCHECKED_CAST")
        hostActivity = context as T
    }
}
