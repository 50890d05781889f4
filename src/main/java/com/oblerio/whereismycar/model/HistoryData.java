/*
 * Plain holder for one history row: a street address and a preformatted time-and-date string,
 * which HistoryAdapter shows as given.
 */
package com.oblerio.whereismycar.model;

public class HistoryData {
    private String streetAddress;
    private String timeAndDate;

    /**
     * Leaves both fields null until the setters run.
     */
    public HistoryData() {
    }

    public HistoryData(String streetAddress,String timeAndDate){
        this.streetAddress = streetAddress;
        this.timeAndDate = timeAndDate;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getTimeAndDate() {
        return timeAndDate;
    }

    public void setTimeAndDate(String timeAndDate) {
        this.timeAndDate = timeAndDate;
    }
}
