package observers

import androidx.lifecycle.Observer
import address.RegionsFragment
import com.ixridex.a4client.R
import com.ixridex.a4client.ui.addaddress.AddAddressState
import com.ixridex.a4client.ui.addaddress.NewAddressActivity
import com.ixridex.a4client.ui.addaddress.NewAddressFragment
import com.ixridex.a4client.ui.addaddress.NewAddressMapFragment

/**
 * Shows the step of the new-address flow that the shared state names. The regions step is the
 * root; the later steps go on the back stack, so back returns to the step before.
 */
class StateObserver(private val activity: NewAddressActivity) : Observer<AddAddressState?> {

    override fun onChanged(value: AddAddressState?) {
        val fragment = when (value ?: return) {
            AddAddressState.RegionsState -> RegionsFragment()
            AddAddressState.AddressState -> NewAddressFragment.newInstance()
            AddAddressState.MapState -> NewAddressMapFragment.newInstance()
        }
        val current = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        // A recreated activity redelivers the last state; the fragment manager already shows it.
        if (current != null && current.javaClass == fragment.javaClass) return
        activity.supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_container, fragment)
            if (value != AddAddressState.RegionsState) addToBackStack(value.name)
            commit()
        }
    }
}
