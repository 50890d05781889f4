/*
 * Fluent builder that stores a record's date, time, street address and coordinates as strings in
 * the map of a Data object, keyed by Options constant names. Each setter returns this so calls can
 * be chained. The getters read back from the same map and return whatever it gives for a missing
 * key.
 */
package com.oblerio.whereismycar.model;

public class DataCollector {
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    /**
     * Replacing data sends all later setters and getters to the new object's map.
     */
    public void setData(Data data) {
        this.data = data;
    }

    public DataCollector setDate(String date) {
        data.getHashMapSettings().put(Options.DATE.name(), date);
        return this;
    }

    public DataCollector setTime(String time) {
        data.getHashMapSettings().put(Options.TIME.name(), time);
        return this;
    }

    public DataCollector setStreetAddress(String streetName) {
        data.getHashMapSettings().put(Options.STREETADDRESS.name(), streetName);
        return this;
    }

    public String getStreetAddress() {
        return data.getHashMapSettings().get(Options.STREETADDRESS.name());
    }

    public DataCollector setLatitude(String latitude) {
        data.getHashMapSettings().put(Options.LATITUDE.name(), latitude);
        return this;
    }

    public DataCollector setLongitude(String longitude) {
        data.getHashMapSettings().put(Options.LONGITUDE.name(), longitude);
        return this;
    }

    public String getLatitude() {
        return data.getHashMapSettings().get(Options.LATITUDE.name());
    }

    public String getLongitude() {
        return data.getHashMapSettings().get(Options.LONGITUDE.name());
    }
}
