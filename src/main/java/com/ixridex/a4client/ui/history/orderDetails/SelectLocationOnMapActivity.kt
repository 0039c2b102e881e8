/*
 * Shows a Google map with a centre marker that the user pans to pick a location. onCreate gets the
 * fused location client and starts the MapView asynchronously. onMapReady then styles the map,
 * installs the camera listeners, checks Play Services and the location settings, and calls
 * requestLocation, which either asks for permissions or starts high-accuracy updates. Location
 * fixes and camera-idle events both write currentLatLng, and the my-location handlers reuse it or
 * fall back to defaultLatLng. The activity forwards its own lifecycle callbacks to the MapView.
 */
package com.ixridex.a4client.ui.history.orderDetails

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ixridex.a4client.ui.activities.BaseActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4f3client.R
import extensions.onClick
import utils.ViewUtils
import util.BuildTypeChecker
import util.LocationSettingsChecker

class SelectLocationOnMapActivity : BaseActivity(), GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener, OnMapReadyCallback {
    companion object {
        /**
         * Animates to zoom level 15 on the lateinit googleMap, so it may only run after onMapReady
         * has assigned the map.
         */
        fun moveCamera(it: SelectLocationOnMapActivity, latLng: LatLng) {
            it.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
        }
    }

    /**
     * Request code for the runtime permission dialog; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private val requestCode = 0x01
    private val tag = "GetLocation"
    /**
     * Camera target used whenever no position is known, permission is refused or location cannot
     * be resolved.
     */
    private val defaultLatLng = LatLng(35.757531, 51.409867)

    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    private lateinit var googleMap: GoogleMap
    /**
     * Set by each location fix and overwritten with the camera target every time the camera stops,
     * so after panning it holds the picked point rather than the device position.
     */
    private var currentLatLng: LatLng? = null

    /**
     * Registered on the main looper in requestLocation, so it can move the camera directly from
     * this callback.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            Log.d(
                tag, "position: ${result.locations.first().latitude}, " +
                        "${result.locations.first().longitude}"
            )
            currentLatLng =
                LatLng(result.locations.first().latitude, result.locations.first().longitude)
            // Each fix re-centres the camera, so the map keeps following the device for as long as
            // updates arrive.
            currentLatLng!!.let { latLng -> moveCamera(this@SelectLocationOnMapActivity, latLng) }
            if (result.locations.isEmpty()) {
                moveCamera(this@SelectLocationOnMapActivity, defaultLatLng)
            }
        }
    }

    override fun onMyLocationClick(p0: Location) {
        // Tapping the location dot moves to the stored point; with none stored, it shows the
        // fallback and asks for location again.
        currentLatLng?.let {
            moveCamera(this, it)
        } ?: run {
            moveCamera(this, defaultLatLng)
            requestLocation()
        }
    }

    /**
     * Called when map is ready
     */
    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // A styling failure is only logged, so the map still opens with its default style.
        try {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        googleMap.setOnMyLocationButtonClickListener(this)
        googleMap.setOnMyLocationClickListener(this)

        with(googleMap.uiSettings) {
            isZoomControlsEnabled = true
            isCompassEnabled = true
            isMyLocationButtonEnabled = true
            isMapToolbarEnabled = true
            isZoomGesturesEnabled = true
        }

        // Together these shrink the centre marker while the camera moves, then restore it and
        // record the target when the camera stops.
        googleMap.setOnCameraMoveStartedListener(CameraMoveStartedHandler(this))

        googleMap.setOnCameraIdleListener(CameraIdleHandler(this, googleMap))

        val googleAPI = GoogleApiAvailability.getInstance()
        val result: Int = googleAPI.isGooglePlayServicesAvailable(this)
        var playerServicesAvailable = false
        // On failure, Play Services supplies its own error dialog for the status code;
        // getErrorDialog may return null, hence the safe call.
        if (result != ConnectionResult.SUCCESS) {
            //Google Play Services Are Not Available
            val dialog: Dialog? = googleAPI.getErrorDialog(this, result, 2404, null)
            dialog?.show()
        } else {
            //Google Play Services Are Available
            playerServicesAvailable = true
        }

        // The settings check runs only when Play Services is present, and its result arrives later
        // in LocationSettingsListener.
        if (playerServicesAvailable) {
            val settingsChecker = LocationSettingsChecker(this)
            settingsChecker.check(LocationSettingsListener(this))
        } else {
            moveCamera(this, defaultLatLng)
            ViewUtils.showToast(context = this, message = "نقشه قادر به موقعیت یابی نیست")
        }

        // Runs whatever the Play Services outcome, so permissions are still requested when the
        // settings check is skipped.
        requestLocation()
    }

    fun requestLocation() {
        // Permissions are requested only when both fine and coarse are denied; if either is
        // granted, the else branch is taken.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {

            // This flag is true after an earlier refusal that did not block further prompts; the
            // camera then shows the fallback point, and a toast appears depending on
            // BuildTypeChecker.isGpsEnabled.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (!BuildTypeChecker.isGpsEnabled) {
                    ViewUtils.showToast(this, "باید بریم به تنظیمات تا تیک دیگه نشون نده رو برداریم")
                }
                moveCamera(this, defaultLatLng)
            }
            // Both branches ask for the same two permissions with requestCode, and the answer
            // returns in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), requestCode)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), requestCode)
            }
        } else {
            // The my-location layer is enabled when either permission is granted, but the
            // continuous updates below start only when both are.
            googleMap.isMyLocationEnabled = true
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                // Uses the default interval settings with high-accuracy priority; updates continue
                // until onDestroy removes the callback.
                val locationRequest = LocationRequest()
                locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
            }
        }
    }

    /**
     * Scales the marker container to 65% while the camera moves and back to full size when it
     * rests; each call starts a new animator set from the current scale values.
     */
    fun animateMarker(isMoving: Boolean) {
        if (isMoving) {
            val scaleX = ObjectAnimator
                .ofFloat(findViewById<FrameLayout>(R.id.imageViewMarker), "scaleX", 0.65f)
            val scaleY = ObjectAnimator
                .ofFloat(findViewById<FrameLayout>(R.id.imageViewMarker), "scaleY", 0.65f)
            AnimatorSet().apply {
                play(scaleX).with(scaleY)
                start()
            }
        } else {
            val scaleX = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.imageViewMarker), "scaleX", 1f)
            val scaleY = ObjectAnimator
                .ofFloat(
                    findViewById<FrameLayout>(R.id.imageViewMarker),
                    "scaleY",
                    1f
                )
            AnimatorSet().apply {
                play(scaleX).with(scaleY)
                start()
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        /**
         * اگه کد ریکوئست همون کد ثابت خودمونه و نتیجه ای که گرفتیم
         * مثبت نبود (یعنی کاربر اینکار رو نکرد)
         */
        if (requestCode == 5050 && resultCode != Activity.RESULT_OK) {
            // 5050 is the code LocationSettingsListener passes when it starts the settings
            // resolution; any result other than OK means location stayed off, so the fallback is
            // shown with a toast.
            moveCamera(this, defaultLatLng)
            ViewUtils.showToast(
                this,
                "شما جی‌پی‌اس دستگاه را روشن نکردید و نقشه قادر به موقعیت یابی نیست"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_location_on_map)

        try {
            // If creating the client or setting up the map throws, the activity closes instead of
            // running without a map.
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(applicationContext)
            // The MapView needs the saved state in its own onCreate, and the later lifecycle calls
            // below are forwarded to it in the same way.
            findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
            findViewById<MapView>(R.id.mapView).getMapAsync(this)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }

        findViewById<MyMaterialButton>(R.id.next_btn).onClick(NextClickListener(this))
    }

    override fun onDestroy() {
        // Guarded because the try block in onCreate may have thrown before the client was
        // assigned; removing the callback stops further camera moves.
        if (::fusedLocationProviderClient.isInitialized) fusedLocationProviderClient.removeLocationUpdates(locationCallback)
        findViewById<MapView>(R.id.mapView)?.onDestroy()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        findViewById<MapView>(R.id.mapView).onLowMemory()
    }

    override fun onPause() {
        findViewById<MapView>(R.id.mapView).onPause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Treats permissions and grantResults as parallel arrays; only the fine-location entry
        // decides between starting updates and showing the fallback, so a coarse-only grant lands
        // in the refusal branch.
        if (requestCode == this.requestCode) {
            for (index in permissions.indices) {
                val permission = permissions[index]
                val grantResult = grantResults[index]
                if (permission == Manifest.permission.ACCESS_FINE_LOCATION) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        requestLocation()
                    } else {
                        moveCamera(this, defaultLatLng)
                        ViewUtils.showToast(
                            this,
                            "شما مجوز استفاده از موقعیت یاب را به نقشه ندادید."
                        )
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onStart() {
        super.onStart()
        findViewById<MapView>(R.id.mapView).onStart()
    }

    /**
     * Returning true consumes the click, so the map skips its default centre-on-device move; false
     * lets that move run after the fallback is shown and location is requested again.
     */
    override fun onMyLocationButtonClick(): Boolean {
        return currentLatLng?.let {
            moveCamera(this, it)
            true
        } ?: run {
            moveCamera(this, defaultLatLng)
            requestLocation()
            false
        }
    }

    inner class CameraIdleHandler(private val selectLocationOnMapActivity: SelectLocationOnMapActivity, private val googleMap: GoogleMap) :
            GoogleMap.OnCameraIdleListener {
        /**
         * Restores the marker size and stores the camera centre as the picked point.
         */
        override fun onCameraIdle() {
            selectLocationOnMapActivity.animateMarker(false)
            selectLocationOnMapActivity.currentLatLng = googleMap.cameraPosition.target
        }
    }

    inner class CameraMoveStartedHandler(private val selectLocationOnMapActivity: SelectLocationOnMapActivity) :
            GoogleMap.OnCameraMoveStartedListener {
        override fun onCameraMoveStarted(p0: Int) {
            selectLocationOnMapActivity.animateMarker(true)
        }
    }

    inner class NextClickListener(private val selectLocationOnMapActivity: SelectLocationOnMapActivity) :
            View.OnClickListener {
        override fun onClick(view: View?) {
        }
    }

    inner class LocationSettingsListener(private val selectLocationOnMapActivity: SelectLocationOnMapActivity) :
            OnCompleteListener<LocationSettingsResponse> {
        /**
         * getResult throws ApiException when the device settings do not satisfy the request; on
         * success the marker is animated.
         */
        override fun onComplete(task: Task<LocationSettingsResponse>) {
            try {
                task.getResult(ApiException::class.java)
                animateMarker(true)
            } catch (ex: ApiException) {
                when (ex.statusCode) {
                    // A resolvable failure opens the system dialog for turning on location, and
                    // its outcome reaches onActivityResult with code 5050; failures to send the
                    // intent or to cast the exception are swallowed.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        val resolveLocationSetting = ex as ResolvableApiException
                        resolveLocationSetting.startResolutionForResult(
                            selectLocationOnMapActivity,
                            5050
                        )
                    } catch (e: IntentSender.SendIntentException) {
                    } catch (e: ClassCastException) {
                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                    }
                }
            }
        }
    }
}
