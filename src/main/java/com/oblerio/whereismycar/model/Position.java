/*
 * Plain holder for one location fix (latitude, longitude and accuracy), read and written through
 * accessors with no checks.
 */
package com.oblerio.whereismycar.model;

/**
 * A location fix: coordinates and the accuracy radius in metres.
 */
public class Position {
    private double latitude;
    private double longitude;
    /**
     * Accuracy radius in metres; nothing here rejects zero or negative values.
     */
    private float accuracy;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
