/*
 * Contract for a host that shows a fragment, optionally recording it on the back stack.
 */
package com.ixridex.a4client.ui.newbackend

import androidx.fragment.app.Fragment

interface NavigationHost {
    fun navigateTo(fragment: Fragment, addToBackStack: Boolean)
}
