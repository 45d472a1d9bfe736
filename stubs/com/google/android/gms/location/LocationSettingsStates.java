// Stand-in: replaces com.google.android.gms.location.LocationSettingsStates; the app only holds it.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
