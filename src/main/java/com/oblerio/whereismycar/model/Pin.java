/*
 * Holds a place's name and coordinates, and can travel either as a serialized Java object or
 * through an Android Parcel. writeToParcel writes the name, latitude and longitude in that order,
 * and the Parcel constructor, reached through CREATOR, reads them back in the same order. The two
 * must stay in step, or the fields come back shifted.
 */
package com.oblerio.whereismycar.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A place on the map: its name (the street address) and coordinates. Stored in the ledger files
 * and passed in a Parcel through PinAssembly.
 */
public class Pin implements Serializable, Parcelable {
    private String name;
    private double latitude;
    private double longitude;

    /**
     * Android looks up this public static CREATOR field to rebuild Pin objects and arrays from a
     * Parcel.
     */
    public static final Creator<Pin> CREATOR = new Creator<Pin>() {
        @Override
        public Pin createFromParcel(Parcel in) {
            return new Pin(in);
        }

        @Override
        public Pin[] newArray(int size) {
            return new Pin[size];
        }
    };

    /**
     * Lets callers build a Pin empty and fill it through the setters.
     */
    public Pin() {
    }

    protected Pin(Parcel in) {
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }
}
