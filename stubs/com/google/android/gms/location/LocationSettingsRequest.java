// Stand-in: replaces com.google.android.gms.location.LocationSettingsRequest; the stand-in check asks for GPS whatever
// the requests, as the app only sends high-accuracy ones.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
