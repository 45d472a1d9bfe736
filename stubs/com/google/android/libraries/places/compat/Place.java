// Stand-in: replaces com.google.android.libraries.places.compat.Place (the parts the app reads).
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getAddress();

    LatLng getLatLng();
}
