/*
 * Wraps one page whose nested fragments live in its own child fragment manager, inflating the
 * container layout and deciding how back presses are handled. A back press first goes to a
 * ServicesFragment shown in the root container, then pops one nested entry.
 */
package com.ixridex.a4client.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ixridex.a4client.R
import com.ixridex.a4client.ui.services.ServicesFragment

class ChildFragment : Fragment() {
    companion object {
        fun newInstance(): ChildFragment {
            return ChildFragment()
        }
    }

    private fun getBackStackEntryCount(): Int {
        return childFragmentManager.backStackEntryCount
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_child, container, false)
    }

    fun hasBackStackEntry(): Boolean {
        return getBackStackEntryCount() > 0
    }

    /**
     * Pops only when more than one entry exists, so the first pushed entry stays; false leaves the
     * back press to the caller.
     */
    fun onBackPressed(): Boolean {

        val currentFragment = childFragmentManager.findFragmentById(R.id.child_fragment_root)

        if (currentFragment is ServicesFragment && currentFragment.onBackPressed()) {
            return true
        } else if (getBackStackEntryCount() > 1) {
            childFragmentManager.popBackStackImmediate()
            return true
        }

        return false
    }
}
