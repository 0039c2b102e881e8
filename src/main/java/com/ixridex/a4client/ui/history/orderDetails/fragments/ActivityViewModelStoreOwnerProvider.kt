/*
 * Returns the fragment's host activity as a ViewModelStoreOwner on each call, so ViewModels can be
 * scoped to the activity.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

internal class ActivityViewModelStoreOwnerProvider(private val fragment: Fragment) :
    Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return fragment.activity as ViewModelStoreOwner
    }

}
