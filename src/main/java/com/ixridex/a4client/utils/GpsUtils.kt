/*
 * Checks whether GPS is on and, if it is off, asks Play services' location settings client to turn
 * it on, reporting back through a callback. The constructor builds one high-accuracy settings
 * request, and each turnGPSOn call reuses it. True is reported when the GPS provider is already
 * enabled or when the settings check succeeds. When the user must confirm, the system dialog
 * starts on the context as an Activity; its answer comes back to that activity under
 * Constants.GPS_REQUEST, not to the listener.
 */
package com.ixridex.a4client.utils

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.ixridex.a4client.extensions.toast

class GpsUtils (val context: Context) {

    private lateinit var mSettingsClient: SettingsClient
    private lateinit var mLocationSettingsRequest: LocationSettingsRequest
    private lateinit var locationManager: LocationManager
    private lateinit var locationRequest: LocationRequest

    /**
     * Only true is ever passed; failure paths never call it, so callers must not wait on it for a
     * negative answer.
     */
    fun interface OnGpsListener {
        fun gpsStatus(isGPSEnable: Boolean)
    }

    init {
        mSettingsClient = LocationServices.getSettingsClient(context)
        locationManager = context.getSystemService(Context.LOCATION_SERVICE)  as LocationManager

        //show dialog if GPS not enabled and request true location
        locationRequest = LocationRequest.create()
        locationRequest.let {
            it.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // Updates every 10 * 1000 = 10000 ms, and no faster than every 2000 ms.
            it.interval = 10 * 1000.toLong()
            it.fastestInterval = 2 * 1000.toLong()
            val builder = LocationSettingsRequest.Builder().addLocationRequest(it)
            builder.setAlwaysShow(true) //this is the key ingredient to show dialog always when GPS is off
            mLocationSettingsRequest = builder.build()
        }
    }

    fun turnGPSOn(onGpsListener: OnGpsListener) {
        // Only the GPS provider counts here; network location being on does not skip the settings
        // check.
        val isEnableGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (isEnableGps) {
            // GPS is already On then no need to show enable GPS dialog
            onGpsListener.gpsStatus(true)
        }else{
            //  request enable gps dialog
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener {
                    // " GPS is Enabled in your device"
                    onGpsListener.gpsStatus(true)
                }.addOnFailureListener { e ->
                    when ((e as ApiException).statusCode) {
                        // Needs an Activity context: the cast sits inside the try, so any other
                        // context ends here with no dialog and no callback.
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                                val rae = e as ResolvableApiException
                                rae.startResolutionForResult(context as Activity, Constants.GPS_REQUEST)
                            } catch (sie: Exception) {
                            }
                        // Settings can't be changed from the app, so only a toast is shown and the
                        // listener is not called.
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            val errorMessage = "خطا در تنظیمات موقعیت یابی"
                            context.toast(errorMessage)
                        }
                    }
                }
        }
    }
}
