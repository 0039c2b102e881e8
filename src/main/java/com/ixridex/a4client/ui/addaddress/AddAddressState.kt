/*
 * The three steps of the add-address flow, set through the view model's shared state.
 */
package com.ixridex.a4client.ui.addaddress

enum class AddAddressState {
    RegionsState,
    AddressState,
    MapState
}
