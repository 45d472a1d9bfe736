// Stand-in: replaces com.google.android.gms.maps.UiSettings; nothing is drawn, so the settings have no effect.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
