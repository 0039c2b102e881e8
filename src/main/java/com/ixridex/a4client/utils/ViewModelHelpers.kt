/*
 * Builds ViewModel factories that pass one captured argument to the given constructor.
 */
package com.ixridex.a4client.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Simple factory for viewmodels that require one argument
 */
fun <T : ViewModel, A> singleArgViewModelFactory(constructor: (A) -> T): (A) -> ViewModelProvider.NewInstanceFactory {
    return { arg: A ->
        object : ViewModelProvider.NewInstanceFactory() {
            override fun <V : ViewModel> create(modelClass: Class<V>): V {
                // modelClass is ignored, and the result is cast unchecked to the requested type.
                return constructor(arg) as V
            }
        }
    }
}
