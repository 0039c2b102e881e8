// Stand-in for play-services Place (play-services-places, not served): the picked place's position.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
