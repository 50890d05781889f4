// Stand-in for Google Play services' maps API (not available here): a marker icon, kept as the
// app's image resource id (0 for the default marker).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
