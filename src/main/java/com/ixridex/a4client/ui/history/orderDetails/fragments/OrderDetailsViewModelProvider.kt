/*
 * Supplies an OrderDetailsViewModel through Koin. Each invoke calls getSharedViewModel for that
 * class with the stored qualifier and parameters, scoped to the ViewModelStoreOwner that the from
 * function returns, such as the host activity, so fragments using the same owner get one instance.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import com.ixridex.a4client.ui.viewmodels.OrderDetailsViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [OrderDetailsViewModel] shared through the given owner.
**/
internal class OrderDetailsViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val from: () -> ViewModelStoreOwner,
    private val parameters: ParametersDefinition?,
): () -> ViewModel {

    override fun invoke(): ViewModel {
        return fragment.getSharedViewModel(
            clazz = OrderDetailsViewModel::class,
            qualifier = qualifier,
            from = from,
            parameters = parameters
        )
    }

}
