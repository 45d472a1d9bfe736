// Stand-in: replaces com.google.android.gms.maps.model.Polyline; a removed line leaves its map's polyline list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final List<Polyline> mapPolylines;

    /** Made by GoogleMap.addPolyline, which passes its own polyline list. */
    public Polyline(List<LatLng> points, List<Polyline> mapPolylines) {
        this.points = new ArrayList<>(points);
        this.mapPolylines = mapPolylines;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        mapPolylines.remove(this);
    }
}
