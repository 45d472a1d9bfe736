// Stand-in: replaces com.google.android.gms.maps.model.BitmapDescriptor; names the drawable resource of an icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in only: the drawable resource id given to BitmapDescriptorFactory.fromResource. */
    public int getResourceIdForStandIn() {
        return resourceId;
    }
}
