/*
 * Records where a vehicle is parked. Each parkVehicle variant clears any earlier parked pin, puts
 * a pin for the new position at the front of the ledger and saves it to the PARKED file. It then
 * appends a dated Data entry to the LOGDATA file. The two-ledger variant also adds the pin to a
 * log ledger saved under LOG, without clearing it, so that list grows with the newest pin first.
 */
package com.oblerio.whereismycar.controller;

import android.content.Context;
import android.location.Location;

import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.DataCollector;
import com.oblerio.whereismycar.model.DataLedger;
import com.oblerio.whereismycar.model.DataTracker;
import com.oblerio.whereismycar.model.Ledger;
import com.oblerio.whereismycar.model.Position;

public class VehicleAppLib {
    /**
     * Used as file names passed to LedgerHandler.saveToFile.
     */
    public static final String  LOG = "LOG";
    public static final String PARKED = "PARKED";

    private LedgerHandler ledgerHandler = new LedgerHandler();

    /**
     * Empties pins and marker circles in memory, then overwrites the PARKED file with an empty
     * list.
     */
    public void removeParkedVehicle(Context context, Ledger ledger) {
        ledgerHandler.removeAll(ledger);
        ledgerHandler.saveToFile(context, ledger, PARKED);
    }


    public void parkVehicle(Ledger ledger, Ledger ledgerLog, Context context, Position position) {
        if(ledgerHandler.isSavedParked(ledger)) {
            removeParkedVehicle(context, ledger);
        }
        // The pin must be added before dataLog runs, because dataLog reads the ledger's first pin.
        ledgerHandler.addPinCurrent(position.getLatitude(), position.getLongitude(), ledger);
        ledgerHandler.addPinCurrent(position.getLatitude(), position.getLongitude(), ledgerLog);

        ledgerHandler.saveToFile(context, ledger, PARKED);
        ledgerHandler.saveToFile(context, ledgerLog, LOG);
        dataLog(context, position.getLatitude(), position.getLongitude(), ledger);
    }

    public void parkVehicle(Ledger ledger, Context context, Location location) {
        if(ledgerHandler.isSavedParked(ledger)) {
            removeParkedVehicle(context, ledger);
        }
        ledgerHandler.addPinCurrent(location.getLatitude(), location.getLongitude(), ledger);
        ledgerHandler.saveToFile(context, ledger, PARKED);
        dataLog(context, location.getLatitude(), location.getLongitude(), ledger);
    }

    public void parkVehicle(Ledger ledger, Context context, Position position) {
        if(ledgerHandler.isSavedParked(ledger)) {
            removeParkedVehicle(context, ledger);
        }
        ledgerHandler.addPinCurrent(position.getLatitude(), position.getLongitude(), ledger);

        ledgerHandler.saveToFile(context, ledger, PARKED);
        dataLog(context, position.getLatitude(), position.getLongitude(), ledger);
    }
    /**
     * Takes the address from the newest pin's name. When that name is null or empty, the address
     * is looked up from the coordinates instead. The new entry is appended to the ledger read from
     * LOGDATA, and the whole ledger is written back.
     */
    private void dataLog (Context context, double latitude, double longitude, Ledger ledger) {
        DataCollector dataCollector = new DataCollector();

        String date = CommonAppLib.getDate();
        String time = CommonAppLib.getTime();

        String address = LedgerHandler.getFirstPin(ledger).getName();
        if("".equals(address) || address == null) {
            address = CommonAppLib.getGeoLocation(context, latitude, longitude);
        }
        Data data = dataCollector.setLatitude(String.valueOf(latitude)).setLongitude(String.valueOf(longitude))
                .setStreetAddress(address).setDate(date).setTime(time).getData();
        DataLedger dataLedger = DataHandler.readFromFile(context, DataTracker.LOGDATA);
        dataLedger.getDataLedger().add(data);
        DataHandler.saveToFile(context, dataLedger, DataTracker.LOGDATA);
    }
}
