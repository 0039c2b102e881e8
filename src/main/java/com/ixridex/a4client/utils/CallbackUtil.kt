/*
 * Finds an object of a given callback type by walking up from a fragment or by checking an
 * activity.
 */
package com.ixridex.a4client.utils

import android.app.Activity

import androidx.fragment.app.Fragment

object CallbackUtil {
    /**
     * Checks the target fragment first, then the parent and grandparent (only when a parent
     * exists), then the hosting activity. It returns the first match, cast without a check, or
     * null if none matches.
     */
    fun <T> getCallback(fragment: Fragment, callback: Class<T>): T? {
        if (callback.isInstance(fragment.targetFragment)) {
            return fragment.targetFragment as T
        }

        if (fragment.parentFragment != null) {
            if (callback.isInstance(fragment.parentFragment))
                return fragment.parentFragment as T
            else if (callback.isInstance(fragment.parentFragment?.parentFragment))
                return fragment.parentFragment?.parentFragment as T
        }
        if (callback.isInstance(fragment.activity)) {
            return fragment.activity as T
        }
        return null
    }

    fun <T> getCallback(activity: Activity, callback: Class<T>): T? {
        if (callback.isInstance(activity)) {
            return activity as T
        }
        return null
    }
}
