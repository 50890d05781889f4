/*
 * Pairs each map style with an int code from 0 to 3.
 */
package com.oblerio.whereismycar.model;

public enum MapTypes {
    NORMAL(0),
    SATELLITE(1),
    TERRAIN(2),
    HYBRID(3);

    private int mapType;

    MapTypes(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }
}
