package com.ixridex.a4client.ui.history.orderDetails.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Uses the host activity as the [ViewModelStoreOwner],
 * so the viewModel is shared between fragments.
**/
internal class ActivityOwnerProvider(private val fragment: Fragment): () -> ViewModelStoreOwner {

    /**
     * Call only while the fragment is attached. A detached fragment has no activity, and the cast
     * then throws.
     */
    override fun invoke(): ViewModelStoreOwner {
        return fragment.activity as ViewModelStoreOwner
    }
}
