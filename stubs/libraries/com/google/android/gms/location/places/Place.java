// Stand-in for Google Places, whose server can't be had here: a chosen place. See README.md.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
