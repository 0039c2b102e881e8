/*
 * Fetches an OrderDetailsViewModel from Koin, scoped to the owner that from returns, passing the
 * qualifier and parameters through. With an ActivityViewModelStoreOwnerProvider as from, fragments
 * of one activity get the same instance.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import com.ixridex.a4client.ui.viewmodels.OrderDetailsViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class SharedOrderDetailsViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val from: Function0<ViewModelStoreOwner>,
    private val parameters: ParametersDefinition?
) : Function0<OrderDetailsViewModel> {
    override fun invoke(): OrderDetailsViewModel {
        // Repeated calls reuse the instance held in that owner's store.
        return fragment.getSharedViewModel(
            OrderDetailsViewModel::class,
            qualifier,
            from,
            parameters
        )
    }
}
