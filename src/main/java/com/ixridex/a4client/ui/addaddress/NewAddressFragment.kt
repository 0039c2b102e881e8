/*
 * Collects an address and an optional coordinating phone number, and writes both into the view
 * model's newAddress object, which the host activity's other screens also see. Observing
 * newAddress fills the two inputs from whatever the view model already holds. Typing a non-blank
 * address enables Next. On Next, the phone is checked and the values are copied into newAddress.
 * The flow then either moves the shared state to MapState or posts the address right away.
 */
package com.ixridex.a4client.ui.addaddress

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.ui.common.widget.inputs.SanaInput
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.AddNewAddressViewModel
import kotlinx.android.synthetic.main.fragment_new_address.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class NewAddressFragment : BaseFragment<NewAddressActivity>(R.layout.fragment_new_address) {

    /**
     * Scoped to the host activity, so other screens of the flow read the same newAddress and
     * state.
     */
    private val viewModel: AddNewAddressViewModel by sharedViewModel()

    companion object {
        fun newInstance(): NewAddressFragment {
            return NewAddressFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listeners()
        observers()
    }

    private fun observers() {
        viewModel.newAddress.observe(viewLifecycleOwner, Observer {
            // Nothing to fill in until the view model holds an address object.
            it ?: return@Observer
            addressView.value = it.address
            phoneView.value = it.coordinatePhoneNumber
        })
    }

    private fun listeners() {
        addressView.setValueChangedListener(object : SanaInput.ValueChangedListener {
            override fun onValueChanged(sana: SanaInput, value: String) {
                btnNext?.isEnabled = value.isNotBlank()
            }
        })
        btnNext.click {
            // Clears any earlier error message before validating again.
            phoneView.message = null
            // An empty phone number is allowed; a filled one must be valid
            if (phoneView.value.isBlank() || phoneView.validate()) {
                // These writes change the held object in place, and LiveData.value is not set
                // again, so observers of newAddress are not notified.
                viewModel.newAddress.value?.address = addressView.value
                viewModel.newAddress.value?.coordinatePhoneNumber = phoneView.value
                gotoNextPageOrPostNewAddress()
            } else {
                // Puts focus on the invalid phone field and scrolls it into view.
                phoneView.requestInputFocus()
                scrollView.smoothScrollTo(0, phoneView.top)
            }
        }


    }

    private fun gotoNextPageOrPostNewAddress() {
        addressView.hideKeyboard()
        // When Play Services are available the map step comes next; otherwise the address is
        // posted as entered.
        if (hostActivity.checkPlayServices()) {
            viewModel.state.value = AddAddressState.MapState
        } else {
            viewModel.postAddress()
        }
    }

}
