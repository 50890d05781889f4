package com.oblerio.whereismycar.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One stored record: the settings, or one logged parking, as strings keyed by Options names.
 */
public class Data implements Serializable {
    private HashMap<String, String> hashMapSettings = new HashMap<>();

    public HashMap<String, String> getHashMapSettings() {
        return hashMapSettings;
    }
}
