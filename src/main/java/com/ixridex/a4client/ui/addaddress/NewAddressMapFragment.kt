/*
 * Shows a map on which the user places a new address by panning the camera under a fixed marker,
 * and writes the camera's resting target into the shared view model's new address. onViewCreated
 * creates the MapView, and the lifecycle overrides pass their calls on to it. The map itself
 * arrives later in onMapReady, and googleMap must be set there before moveCamera, enableMyLocation
 * or getDeviceLocation use it. onMapReady centres on the view model's selected region when there
 * is one; otherwise it asks for location permission and GPS, and once permission is granted a
 * single fused location fix centres the camera. The floating button opens a place picker whose
 * result animates the camera, and the next button posts the address through the view model.
 */
package com.ixridex.a4client.ui.addaddress

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.core.app.ActivityCompat

import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.AddNewAddressViewModel
import com.ixridex.a4client.utils.Constants
import com.ixridex.a4client.utils.GpsUtils
import com.ixridex.a4client.utils.ReleaseUtil

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class NewAddressMapFragment : BaseFragment<NewAddressActivity>(R.layout.fragment_new_address_map),
        GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener, OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The client and callback are replaced on each getDeviceLocation call, and the previous
     * callback is unregistered first.
     */
    private var fusedLocationProviderClient: FusedLocationProviderClient? = null
    private var locationRequest: LocationRequest? = null

    private lateinit var googleMap: GoogleMap
    /**
     * Holds the enable state reported by the GpsUtils callback in turnOnGps.
     */
    private var isGPS: Boolean = false


    private var locationCallback: LocationCallback? = null

    /**
     * sharedViewModel resolves the view model scoped to the host activity, so the new address is
     * shared with the activity's other screens.
     */
    private val viewModel: AddNewAddressViewModel by sharedViewModel()

    private val LOCATION_PERMISSION_REQUEST_CODE = 1

    /**
     * onActivityResult matches this code to recognise the place picker's result.
     */
    private val PLACE_PICKER_REQUEST = 3

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            // onCreate must reach the MapView before getMapAsync; any exception here finishes the
            // host activity.
            requireView().findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
            requireView().findViewById<MapView>(R.id.mapView).getMapAsync(this)
        } catch (e: Exception) {
            e.printStackTrace()
            activity?.finish()
        }

        // The button stays hidden until onMapReady shows it.
        requireView().findViewById<FloatingActionButton>(R.id.fab).gone()

        listeners()
    }

    private fun listeners() {
        requireView().findViewById<MyMaterialButton>(R.id.next_btn).click {
            // The posted address carries the lat/lng last written by the camera idle listener.
            viewModel.postAddress()
        }
        requireView().findViewById<FloatingActionButton>(R.id.fab).click {
            loadPlacePicker()
        }
    }


    companion object {
        fun newInstance() =
                NewAddressMapFragment()

        /**
         * Fallback target when a location result is empty or fine location is denied; it is shared
         * by all instances.
         */
        var DEFAULT_LOCATION = LatLng(35.757531, 51.409867)
    }



    private fun getDeviceLocation() {
        context?.let { context ->
            locationCallback?.let { fusedLocationProviderClient?.removeLocationUpdates(it) }
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

            // High accuracy, with a 4000 ms interval and a 1000 ms fastest interval; because the
            // callback removes itself, these matter only until the first fix.
            locationRequest = LocationRequest.create().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                interval = 4000
                fastestInterval = 1000
            }


            // One-shot location: updates are removed after the first result
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    super.onLocationResult(locationResult)
                    // Only the first location in the batch is used, and an empty batch centres on
                    // DEFAULT_LOCATION instead.
                    if (locationResult != null && !locationResult.locations.isNullOrEmpty()) {
                        locationResult.locations[0].let {
                            val lat = it.latitude
                            val lng = it.longitude
                            moveCamera(LatLng(lat, lng))
                        }
                    } else {
                        moveCamera(DEFAULT_LOCATION)
                    }

                    // Hides the searching indicator once any result, real or fallback, has been
                    // handled.
                    requireView().findViewById<ProgressBar>(R.id.searching)?.gone()

                    fusedLocationProviderClient?.removeLocationUpdates(locationCallback!!)
                }

                override fun onLocationAvailability(locationAvailability: LocationAvailability) {
                    super.onLocationAvailability(locationAvailability)
                    locationAvailability?.let {
                        it.isLocationAvailable
                    }
                }
            }

            // A null Looper delivers the callbacks on the calling thread's looper, here the main
            // thread.
            fusedLocationProviderClient!!.requestLocationUpdates(
                    locationRequest!!,
                    locationCallback!!,
                    null /* Looper */
            )
        }
    }

    /**
     * Jumps without animation, at zoom 15 unless stated otherwise, and needs googleMap to be
     * initialised.
     */
    private fun moveCamera(latLng: LatLng, zoom: Float = 15f) {
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * Permissions and grantResults are walked by shared index, and only the fine location entry
     * has any effect.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            Constants.REQUEST_CODE_LOCATION -> {
                for (i in permissions.indices) {
                    val permission = permissions[i]
                    val result = grantResults[i]
                    when (permission) {
                        Manifest.permission.ACCESS_FINE_LOCATION -> {
                            if (result == PackageManager.PERMISSION_GRANTED) {
                                // enableMyLocation already calls getDeviceLocation, so the next
                                // call replaces the callback registered by that one.
                                enableMyLocation()
                                getDeviceLocation()
                            } else {
                                // On denial the camera falls back to DEFAULT_LOCATION and a toast
                                // is shown.
                                moveCamera(DEFAULT_LOCATION)
                                toast("شما مجوز استفاده از موقعیت یاب نقشه را ندادید.")
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful pick with PLACE_PICKER_REQUEST is handled, so a cancelled picker
        // changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == PLACE_PICKER_REQUEST) {
            val place = PlacePicker.getPlace(context, data!!)
            // When the map is not ready the pick is dropped; otherwise the animation ends in a
            // camera idle event, which stores the target in the view model.
            if (this::googleMap.isInitialized) {
                val cameraPosition = CameraPosition.Builder()
                        .target(LatLng(place.latLng.latitude, place.latLng.longitude))
                        .zoom(16f)
                        .bearing(0f)
                        .tilt(0f)
                        .build()
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            }
        }
    }

    /**
     * Any failure while loading or applying the raw style is printed, and the map keeps its
     * default look.
     */
    private fun setStyle(map: GoogleMap) {
        try {
            map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            requireContext(), R.raw.style_json_v6))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun loadPlacePicker() {
        val builder = PlacePicker.IntentBuilder()
        try {
            // If Play services are missing or need repair, the exception is printed and no picker
            // opens. Any other exception is printed as well.
            startActivityForResult(builder.build(activity), PLACE_PICKER_REQUEST)
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace();
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace();
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scales the marker to 0.65 in both axes while the camera moves and back to 1 when it stops;
     * each animator starts from the current scale.
     */
    private fun startMarkerAnimation(down: Boolean) {
        if (down) {
            val bounceAnim = ObjectAnimator.ofFloat(requireView().findViewById<FrameLayout>(R.id.imageViewMarker), "scaleX", 0.65f)
            val bounceAnimY = ObjectAnimator.ofFloat(requireView().findViewById<FrameLayout>(R.id.imageViewMarker), "scaleY", 0.65f)

            AnimatorSet().apply {
                play(bounceAnim).with(bounceAnimY)
                start()
            }
        } else {
            val bounceAnim = ObjectAnimator.ofFloat(requireView().findViewById<FrameLayout>(R.id.imageViewMarker), "scaleX", 1f)
            val bounceAnimY = ObjectAnimator.ofFloat(requireView().findViewById<FrameLayout>(R.id.imageViewMarker), "scaleY", 1f)

            AnimatorSet().apply {
                play(bounceAnim).with(bounceAnimY)
                start()
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Returns early if the fragment was detached before the map arrived.
        if (isDetached) return
        this.googleMap = googleMap

        setStyle(googleMap)

        requireView().findViewById<FloatingActionButton>(R.id.fab)?.show()

        // Every move event starts a shrink animation, and the idle event restores the marker.
        googleMap.setOnCameraMoveListener {
            startMarkerAnimation(true)
        }

        googleMap.setOnCameraIdleListener {
            startMarkerAnimation(false)

            googleMap.cameraPosition.target.apply {
                // Written through value?, so nothing is stored while newAddress holds no value.
                viewModel.newAddress.value?.lat = latitude
                viewModel.newAddress.value?.lng = longitude
            }

        }

        googleMap.setOnMyLocationButtonClickListener(this)
        googleMap.setOnMyLocationClickListener(this)


        // With tilt and rotation gestures off, the map stays flat and north-up under the centre
        // marker.
        googleMap.uiSettings.apply {
            isMyLocationButtonEnabled = true
            isMapToolbarEnabled = true
            isCompassEnabled = true
            isTiltGesturesEnabled = false
            isRotateGesturesEnabled = false
        }

        // A selected region wins, and in that case no permission prompt, GPS prompt or device fix
        // happens.
        if (!tryGotoLatLangOfSelectedRegion()) {
            enableMyLocation()
            turnOnGps()
        }
    }

    /**
     * Moves to the region at zoom 15 and returns true, or returns false when the view model holds
     * no selectedRegionLocation.
     */
    private fun tryGotoLatLangOfSelectedRegion(): Boolean {
        viewModel.selectedRegionLocation?.let { selectedRegionLocation ->
            val latLng = LatLng(selectedRegionLocation.lat, selectedRegionLocation.lng)
            val cameraPosition = CameraPosition.Builder()
                    .target(latLng)
                    .zoom(15f)
                    .bearing(0f)
                    .tilt(0f)
                    .build()
            googleMap.moveCamera(
                    CameraUpdateFactory.newCameraPosition(cameraPosition))

            return true
        }
        return false
    }



    /**
     * Called by the host once the user has turned GPS on: locate again.
     */
    fun refresh() {
        // Does nothing before onMapReady, because enableMyLocation writes to googleMap.
        if (this::googleMap.isInitialized) enableMyLocation()
    }

    private fun turnOnGps() {
        // context!! throws if the fragment is not attached.
        val gpsUtils = GpsUtils(context!!)
        gpsUtils.turnGPSOn { isGPSEnable ->
            isGPS = isGPSEnable
        }
    }


    @SuppressLint("MissingPermission")
    fun enableMyLocation() {
        if (context == null) return

        // Asks for permission only when both fine and coarse are denied; if either is granted, the
        // my-location layer is turned on and a fix is requested.
        if (ActivityCompat.checkSelfPermission(this.context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // This toast appears only outside production builds, when the system says a rationale
            // should be shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) && !ReleaseUtil.isProduction) {
                toast("باید بریم به تنظیمات تا تیک دیگه نشون نده رو برداریم")
            }
            // Only fine location is requested, with LOCATION_PERMISSION_REQUEST_CODE.
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)
            return
        }
        googleMap.isMyLocationEnabled = true
        getDeviceLocation()
    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<MapView>(R.id.mapView).onStart()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        // The MapView is paused before super.onPause, mirroring onResume's order.
        requireView().findViewById<MapView>(R.id.mapView).onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Location updates are removed before the MapView is destroyed, so no pending fix arrives
        // after the view is gone.
        locationCallback?.let { fusedLocationProviderClient?.removeLocationUpdates(it) }
        requireView().findViewById<MapView>(R.id.mapView)?.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        requireView().findViewById<MapView>(R.id.mapView).onLowMemory()
    }

    /**
     * Returning false lets the map run its default my-location button behaviour.
     */
    override fun onMyLocationButtonClick(): Boolean = false

    override fun onMyLocationClick(p0: Location) {

    }
}
