package com.oblerio.whereismycar.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the saved Bluetooth devices. The getter returns the live list.
 */
public class BlueToothDeviceList {
    private ArrayList<String> devices = new ArrayList<>();

    public List<String> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<String> devices) {
        this.devices = devices;
    }
}
