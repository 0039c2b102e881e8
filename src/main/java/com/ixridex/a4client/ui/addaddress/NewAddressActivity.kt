/*
 * Hosts the flow for adding an address, with a regions fragment and a map fragment, driven by a
 * view model whose state LiveData is observed by StateObserver. onCreate checks Google Play
 * services, then either starts a fresh form in RegionsState or restores the form saved as JSON by
 * onSaveInstanceState. A "REORDERKEY" extra holding an existing address can jump straight to
 * AddressState. Results of adding go through an observer of addAddress. A back press on the
 * regions fragment closes the activity, and results for request code 5050 refresh the map
 * fragment.
 */
package com.ixridex.a4client.ui.addaddress

import address.AddressCallback
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.ui.addaddress.NewAddressMapFragment as AddressEditFragment
import address.CallbackObserver
import address.RegionsFragment
import com.ixridex.a4client.ui.addaddress.AddAddressState as ScreenState
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.ixridex.a4client.ui.activities.BaseActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4f3client.R
import files.FileUtils
import helpers.PlayServicesErrorHandler
import json.JsonConfig
import json.JsonUtils
import kotlinx.android.synthetic.main.activity_add_new_address.*
import com.ixridex.a4client.remote.models.body.NewAddress as AddressFormState
import com.ixridex.a4client.remote.models.response.Address as AddressItem
import observers.StateObserver
import utils.ViewUtils
import com.ixridex.a4client.ui.viewmodels.AddNewAddressViewModel as AddressViewModel

/**
 * [BaseActivity] which contains two fragments "City Selection" and "Address Adding".
 */
class NewAddressActivity : BaseActivity(), SanaProgressToolbar.ProgressToolbarCallback {

    /**
     * The toolbar back arrow goes through onBackPressed, so it gets the same keyboard hiding and
     * fragment check.
     */
    override fun onBackClick() {

        onBackPressed()

    }

    override fun onCloseClick() {}

    /**
     * Created lazily on first access, which first happens in onCreate after the layout is set.
     */
    val viewModel: AddressViewModel by lazy {
        ViewUtils.obtainViewModel(this, AddressViewModel::class)
    }

    /**
     * Returns true only for SUCCESS. For a user-resolvable error it also shows the library's error
     * dialog with request code 2404; it returns false in every failing case.
     */
    fun checkPlayServices(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                val errorDialog = googleAPI.getErrorDialog(this, result, 2404, null)
                errorDialog?.show()
            }
            return false
        }
        return true
    }

    /**
     * Only request code 5050 is handled. RESULT_OK refreshes the map fragment if it is the one in
     * fragment_container; any other result code shows a long toast.
     */
    public override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            5050 -> {
                if (resultCode == RESULT_OK) {
                    val fragment =
                        supportFragmentManager.findFragmentById(R.id.fragment_container)

                    if (fragment != null && fragment is AddressEditFragment) {
                        fragment.refresh()
                    }
                } else {
                    ViewUtils.showToast(
                        Toast.LENGTH_LONG, this,
                        "شما جی‌پی‌اس دستگاه را روشن نکردید و نقشه قادر به موقعیت یابی نیست"
                    )
                }
            }
        }
    }

    /**
     * The keyboard is hidden first. On the regions fragment the activity finishes outright instead
     * of popping the back stack; on any other fragment the default back handling applies.
     */
    override fun onBackPressed() {
        window?.decorView?.hideKeyboard()
        val fragment =
            supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment != null && fragment is RegionsFragment) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_address)
        toolbar.callback = this

        // When the check fails, the handler is also invoked, and onCreate continues either way.
        if (!checkPlayServices()) {
            val handler = PlayServicesErrorHandler(
                this
            )
            handler.handle(FileUtils())
        }

        // A fresh start creates a form with 0 and opens RegionsState. On recreation only the form
        // is restored from "AdressKEY", and the screen state is not set here.
        if (savedInstanceState == null) {
            viewModel.newAddress.value = AddressFormState(0)
            viewModel.state.value = ScreenState.RegionsState
        } else {

            if (savedInstanceState.keySet().contains("AdressKEY")) {
                viewModel.newAddress.value = JsonConfig.gson.fromJson(
                    savedInstanceState.getString("AdressKEY"),
                    AddressFormState::class.java
                )
            }
        }

        // The observers are registered after the initial values are set. LiveData delivers the
        // current value once the lifecycle starts, so the first state still reaches the observer.
        viewModel.state.observe(this, StateObserver( this))

        viewModel.addAddress.observe(this, CallbackObserver(AddressCallback(this)))

        // A reorder extra jumps straight to the address screen with its region preset. It is read
        // only on a fresh start, so recreation keeps the restored screen state.
        if (savedInstanceState == null) intent.getStringExtra("REORDERKEY")?.let {
            // The existing address id is copied into the form. If the address has no region, the
            // let block stops after setting the id, and the screen stays on the regions state.
            val item = JsonConfig.gson.fromJson(it, AddressItem::class.java)
            viewModel.newAddress.value?.id = item.id
            val details = item.region ?: return@let
            viewModel.newAddress.value?.regionId = details.id
            viewModel.selectedRegionLocation = details.location
            viewModel.state.value = ScreenState.AddressState
        }

    }

    /**
     * The form is written as JSON before super so it is in the bundle; the screen state is not
     * saved. A null form saves nothing.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        viewModel.newAddress.value?.let {
            outState.putString("AdressKEY", JsonUtils.toJson(it))
        }
        super.onSaveInstanceState(outState)
    }

}
