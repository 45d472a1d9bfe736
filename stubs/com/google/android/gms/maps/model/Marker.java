// Stand-in: replaces com.google.android.gms.maps.model.Marker; a removed marker leaves its map's marker list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mapMarkers;
    private final MarkerOptions options;
    private LatLng position;

    /** Made by GoogleMap.addMarker, which passes its own marker list. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        this.options = options;
        this.mapMarkers = mapMarkers;
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Stand-in only: the icon the marker was added with. */
    public BitmapDescriptor getIconForStandIn() {
        return options.getIcon();
    }

    /** Kept by nothing: nothing reads a marker's tag. */
    public void setTag(Object tag) {
    }

    /** Kept by nothing: the map draws nothing. */
    public void setVisible(boolean visible) {
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
