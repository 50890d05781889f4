/*
 * Carries a list of Pin objects between Android components as a Parcelable, and also declares
 * Serializable. writeToParcel and the Parcel constructor mirror each other, using writeTypedList
 * and createTypedArrayList with Pin.CREATOR.
 */
package com.oblerio.whereismycar.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class PinAssembly implements Parcelable, Serializable {
    /**
     * Stays null after the default constructor until setArrayList runs.
     */
    private ArrayList<Pin> arrayList;

    public ArrayList<Pin> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<Pin> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the count and then each Pin; a null list is written as a marker that
        // createTypedArrayList reads back as null.
        dest.writeTypedList(this.arrayList);
    }

    public PinAssembly() {
        //Default Constructor
    }

    protected PinAssembly(Parcel in) {
        this.arrayList = in.createTypedArrayList(Pin.CREATOR);
    }

    public static final Parcelable.Creator<PinAssembly> CREATOR = new Parcelable.Creator<PinAssembly>() {
        @Override
        public PinAssembly createFromParcel(Parcel source) {
            return new PinAssembly(source);
        }

        @Override
        public PinAssembly[] newArray(int size) {
            return new PinAssembly[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
