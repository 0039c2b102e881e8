/*
 * An activity that hosts the address-editing fragments in R.id.fragment_container. On first
 * creation it decodes the address passed as a JSON intent extra into AddressViewModel, copies its
 * fields into a new AddressFormState and picks a map location from it. It then observes
 * regionsState and events, passing them to OnStateChanged and OnEvent. It also handles the Play
 * Services check, the GPS result for AddressFragment, and back presses that end the flow from
 * FinishFragment.
 */
package com.ixridex.a4client.ui.editaddress

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.g0_2
import com.google.android.gms.common.GoogleApiAvailability
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4f3client.R
import address.AddressFragment
import address.AddressScreenState
import address.FinishFragment
import address.OnEvent
import address.OnStateChanged
import com.ixridex.a4client.ui.activities.BaseActivity
import events.EventObserver
import json.JsonConfig
import livedata.LiveDataObserver
import map.MapLocation
import model.AddressFormState
import model.AddressResult
import services.PlayServicesChecker
import utils.ViewUtils
import viewmodel.AddressViewModel

class EditAddressActivity : BaseActivity(),SanaProgressToolbar.ProgressToolbarCallback  {

    /**
     * The close button of the toolbar has no effect in this screen.
     */
    override fun onCloseClick() {
    }

    override fun onBackClick() {
        this.onBackPressed()
    }

    /**
     * Lazy, so the view model is obtained on first use, after the activity exists.
     */
    private val viewModel: AddressViewModel by lazy {
        ViewUtils.getViewModel(this, AddressViewModel::class)
    }

    private fun getViewModel(): AddressViewModel = viewModel

    /**
     * Returns true only for status 0, which GoogleApiAvailability uses for success. On any other
     * status it shows the error dialog when the user can resolve it, and returns false either way.
     */
    private fun checkPlayServices(): Boolean {
        val instance = GoogleApiAvailability.getInstance()
        val isGooglePlayServicesAvailable = instance.isGooglePlayServicesAvailable(this)
        if (isGooglePlayServicesAvailable != 0) {
            if (instance.isUserResolvableError(isGooglePlayServicesAvailable)) {
                instance.getErrorDialog(this, isGooglePlayServicesAvailable, 2404, null)?.show()
            }
            return false
        }
        return true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code is handled. A successful result refreshes AddressFragment if it
        // is the fragment now in the container; any other result, cancel included, shows the fixed
        // message below.
        if(requestCode == 5050){
            if(resultCode == Activity.RESULT_OK){
                val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
                if(f != null && f is AddressFragment){
                    f.refreshAfterGps()
                }
            }else{
                ViewUtils.showMessage(1, this,
                    "\u0634\u0645\u0627 \u062c\u06cc\u200c\u067e\u06cc\u200c\u0627\u0633 \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0631\u0648\u0634\u0646 \u0646\u06a9\u0631\u062f\u06cc\u062f \u0648 \u0646\u0642\u0634\u0647 \u0642\u0627\u062f\u0631 \u0628\u0647 \u0645\u0648\u0642\u0639\u06cc\u062a \u06cc\u0627\u0628\u06cc \u0646\u06cc\u0633\u062a")
            }
        }
    }

    override fun onBackPressed() {
        // The keyboard is hidden before the back press is handled.
        window?.decorView?.hideKeyboard()
        val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // From FinishFragment, back closes the whole activity instead of going to the previous
        // fragment.
        if(f!=null && f is FinishFragment){
            finish()
            return
        }
        super.onBackPressed()
    }
     override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_address)
       findViewById<SanaProgressToolbar>(R.id.toolbar).setCallback(this)
        // When the check fails, PlayServicesChecker runs as well, after any dialog already shown.
        if (!checkPlayServices()) {
            PlayServicesChecker(this).check(g0_2())
        }
       // Seeding runs only while addressData is null, so a view model that already holds data
       // keeps it and the intent extra is ignored.
       if (getViewModel().addressData.value == null) {
       // Every !! below assumes the extra decoded to a non-null AddressData.
       getViewModel().addressData.value = JsonConfig.gson.fromJson(intent.getStringExtra("AdressKEY"), AddressResult.AddressData::class.java)
       getViewModel().stateData.value = AddressFormState(0)
       getViewModel().stateData.value!!.city = getViewModel().addressData.value!!.city
       getViewModel().stateData.value!!.street = getViewModel().addressData.value!!.street
       getViewModel().stateData.value!!.postalCode = getViewModel().addressData.value!!.postalCode
       // postalCode and postCode both get the same postalCode value.
       getViewModel().stateData.value!!.postCode = getViewModel().addressData.value!!.postalCode
       // A location is set only when both coordinates are present.
       if(getViewModel().addressData.value!!.latitude != null && getViewModel().addressData.value!!.longitude != null) {
            getViewModel().stateData.value!!.latitude = getViewModel().addressData.value!!.latitude
            getViewModel().stateData.value!!.longitude = getViewModel().addressData.value!!.longitude
            getViewModel().location = MapLocation.MapPosition(getViewModel().addressData.value!!.latitude!!,getViewModel().addressData.value!!.longitude!!)
        }
       // A viewport with both coordinates overrides the location set above. For example,
       // coordinates (35.7, 51.4) with a viewport of (35.8, 51.5) leave location at (35.8, 51.5).
       if(getViewModel().addressData.value!!.geometry!=null){
            getViewModel().stateData.value!!.address = getViewModel().addressData.value!!.geometry!!.address
            if(getViewModel().addressData.value!!.geometry!!.viewport != null && getViewModel().addressData.value!!.geometry!!.viewport!!.latitude !=null && getViewModel().addressData.value!!.geometry!!.viewport!!.longitude!=null){
                getViewModel().location = MapLocation.MapPosition(getViewModel().addressData.value!!.geometry!!.viewport!!.latitude!!,getViewModel().addressData.value!!.geometry!!.viewport!!.longitude!!)
            }
        }
       // Set before the observers are attached; LiveData hands its current value to a new observer
       // once it is active, so OnStateChanged still receives it.
       getViewModel().regionsState.value = AddressScreenState.RegionsState
       }
       // Registered on every creation, outside the seeding branch, so a recreated activity
       // observes the same view model again.
       getViewModel().regionsState.observe(this@EditAddressActivity, LiveDataObserver(OnStateChanged(this), 5))
       getViewModel().events.observe(this@EditAddressActivity, EventObserver(OnEvent(this), 2))
    }

}
