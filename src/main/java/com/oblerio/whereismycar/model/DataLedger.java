/*
 * Wraps a mutable list of Data records; the getter returns the live list itself.
 */
package com.oblerio.whereismycar.model;

import java.util.ArrayList;
import java.util.List;

public class DataLedger {
    private List<Data> dataLedger = new ArrayList<>();

    public List<Data> getDataLedger() {
        return dataLedger;
    }

    public void setDataLedger(List<Data> dataLedger) {
        this.dataLedger = dataLedger;
    }
}
