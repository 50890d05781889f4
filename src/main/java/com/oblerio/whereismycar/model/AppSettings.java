/*
 * Holds the map type, its name and the log and Bluetooth switches, and can be passed as a Parcel
 * or through Java serialization. writeToParcel and the Parcel constructor must keep the same field
 * order: an int, a string, then one byte for each boolean.
 */
package com.oblerio.whereismycar.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AppSettings implements Serializable, Parcelable {
    private int mapType;
    private String mapTypeName;
    private boolean log;
    private boolean bluetooth;

    /**
     * Android reads this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<AppSettings> CREATOR = new Creator<AppSettings>() {
        @Override
        public AppSettings createFromParcel(Parcel in) {
            return new AppSettings(in);
        }

        @Override
        public AppSettings[] newArray(int size) {
            return new AppSettings[size];
        }
    };

    /**
     * Defaults are map type 0 named NORMAL, with logging and Bluetooth both on.
     */
    public AppSettings() {
        mapType = 0;
        mapTypeName = "NORMAL";
        log = true;
        bluetooth = true;
    }

    protected AppSettings(Parcel in) {
        mapType = in.readInt();
        mapTypeName = in.readString();
        // Any non-zero byte reads as true; writeToParcel only writes 0 or 1.
        log = in.readByte() != 0;
        bluetooth = in.readByte() != 0;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Leaves mapTypeName unchanged, so callers must keep the code and the name in step.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public String getMapTypeName() {
        return mapTypeName;
    }

    public void setMapTypeName(String mapTypeName) {
        this.mapTypeName = mapTypeName;
    }

    public boolean isLog() {
        return log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mapType);
        parcel.writeString(mapTypeName);
        parcel.writeByte((byte) (log ? 1 : 0));
        parcel.writeByte((byte) (bluetooth ? 1 : 0));
    }
}
