package util

import android.app.Activity
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnCompleteListener

/**
 * Asks Play services whether the location settings fit a high-accuracy request; the listener gets
 * the result (a failed task carries the ApiException to resolve).
 */
class LocationSettingsChecker(private val activity: Activity) {

    fun check(listener: OnCompleteListener<LocationSettingsResponse>) {
        val request = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval = 10 * 1000L
            fastestInterval = 2 * 1000L
        }
        val settingsRequest = LocationSettingsRequest.Builder()
            .addLocationRequest(request)
            .setAlwaysShow(true)
            .build()
        LocationServices.getSettingsClient(activity)
            .checkLocationSettings(settingsRequest)
            .addOnCompleteListener(listener)
    }
}
