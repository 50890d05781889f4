package com.oblerio.whereismycar.model;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

/**
 * A parked pin's marker together with the circle drawn around it.
 */
public class MarkerCircle {
    private Marker marker;
    private Circle circle;

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }
}
