/*
 * Edits and persists a Ledger that holds Pins and MarkerCircles. New pins are inserted at index 0,
 * so the first pin is the newest. Lookups and removal match pins by name, and removal also deletes
 * the matching marker and circle from the map. Only the pin list goes to the file, as an
 * ArrayList<Pin> in app-private storage; marker circles exist only in memory. Some methods are
 * static and others are instance methods, and neither kind keeps any state.
 */
package com.oblerio.whereismycar.controller;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.oblerio.whereismycar.model.Ledger;
import com.oblerio.whereismycar.model.MarkerCircle;
import com.oblerio.whereismycar.model.Pin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class LedgerHandler {


    //method related to pins
    public Pin getPin(int index, Ledger ledger) {
        Pin pin = ledger.getLedgerPin().get(index);
        return pin;
    }

    public Boolean isSavedParked(Ledger ledger) {
        return ledger.getLedgerPin().size() > 0;
    }

    /**
     * Returns null for an empty ledger instead of throwing.
     */
    public static Pin getFirstPin(Ledger ledger) {
        Pin pin = null;
        if(ledger.getLedgerPin().size()>0) {
            pin = ledger.getLedgerPin().get(0);
        }
        return pin;
    }
    /**
     * Requires at least one pin, since getFirstPin returns null for an empty ledger and its
     * coordinates are read directly.
     */
    public LatLng getLatLngFromFirstPin(Ledger ledger) {
        Pin pin =  getFirstPin(ledger);
        LatLng savedLatLng = new LatLng(pin.getLatitude(), pin.getLongitude());
        return savedLatLng;
    }

    public LatLng getLatLngFromPin(Pin pin) {
        LatLng savedLatLng = new LatLng(pin.getLatitude(), pin.getLongitude());
        return savedLatLng;
    }
    /**
     * Only the file is emptied; an in-memory Ledger the caller still holds keeps its pins.
     */
    public static void clearLedger(Context context, String fileName) {
        saveToFile(context, new Ledger(), fileName);
    }

    public void clearLedgerCircles(Ledger ledger) {
        ledger.getLedgerMarkerCircles().clear();
    }

    public void removeAll(Ledger ledger) {
        ledger.getLedgerPin().clear();
        ledger.getLedgerMarkerCircles().clear();
    }


    /**
     * Inserting at index 0 shifts existing pins back, so [P] becomes [new, P] and getFirstPin
     * returns the newest pin.
     */
    public void addPinCurrent(double lat, double lon, Ledger ledger) {
        Pin pin = new Pin();
        pin.setLatitude(lat);
        pin.setLongitude(lon);
        ledger.getLedgerPin().add(0, pin);
    }

    /**
     * Clearing first leaves the ledger with exactly this one pin.
     */
    public void addPinFirstInList(Pin pin, Ledger ledger) {
        ledger.getLedgerPin().clear();
        ledger.getLedgerPin().add(0, pin);
    }

    /**
     * Removes at most one pin and one marker circle: the first whose name or marker title equals
     * nameInput. Marker titles must be non-null, because equals is called on them directly.
     */
    public void removePin(String nameInput, Ledger ledger) {
        Iterator<Pin> iterator = ledger.getLedgerPin().iterator();
        Pin pinTemp;
        while(iterator.hasNext()) {
            pinTemp = iterator.next();
            if(pinTemp.getName() != null && pinTemp.getName().equals(nameInput)) {
                iterator.remove();
                break;
            }
        }

        Iterator<MarkerCircle> markerIterator = ledger.getLedgerMarkerCircles().iterator();
        MarkerCircle markerTemp;
        while (markerIterator.hasNext()) {
            markerTemp = markerIterator.next();
            if(markerTemp.getMarker().getTitle().equals(nameInput)) {
                // Removing the circle and marker takes them off the map, and dropping the entry
                // keeps the ledger in step with the map.
                markerTemp.getCircle().remove();
                markerTemp.getMarker().remove();
                markerIterator.remove();
                break;
            }
        }
    }

    /**
     * Gives the same result as searchPinByName: the first pin with that name, or null.
     */
    public Pin findPin(String addressInput, Ledger ledger) {
        for(Pin pin : ledger.getLedgerPin()) {
            if(pin.getName() != null && pin.getName().equals(addressInput)) {
                return pin;
            }
        }
        return null;
    }

    public boolean searchPin(String name, Ledger ledger) {
        for(Pin pin: ledger.getLedgerPin()){
            // As in findPin, searchPinByName and removePin, pins with a null name are skipped.
            if(pin.getName() != null && pin.getName().equals(name)) {
                return true;
            }
        }
        return  false;
    }

    public Pin searchPinByName(String name, Ledger ledger) {

        for(Pin pin: ledger.getLedgerPin()){
            if(pin.getName() != null && pin.getName().equals(name)) {
                return pin;
            }
        }
        return  null;
    }

    //methods related to file
    public static void saveToFile(Context context, Ledger ledger, String fileName) {
        // Try-with-resources closes both streams even when writing fails. The copy into an
        // ArrayList matches the cast in readFromFile.
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {

            ArrayList<Pin> pins = new ArrayList<>();
            for (Pin pin : ledger.getLedgerPin()) {
                pins.add(pin);
            }
            os.writeObject(pins);
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Pins already on file are added after the caller's pins, which changes the caller's ledger in
     * place. Ledger [A] with file [B] gives [A, B] both in memory and on disk.
     */
    public static void saveToFileWithHistory(Context context, Ledger ledger, String fileName) {

        try {
            Ledger old = readFromFile(context, fileName);
            if(old!= null) {
                for (Pin pin : old.getLedgerPin()) {
                    ledger.getLedgerPin().add(pin);
                }
            }
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);

            ArrayList<Pin> pins = new ArrayList<>();
            for(Pin pin : ledger.getLedgerPin()) {
                pins.add(pin);
                Log.d(pin.getName(), "correct?" + fileName);
            }

            os.writeObject(pins);

            os.close();
            fos.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }
    /**
     * Returns an empty Ledger when the file is missing, and null when reading or deserializing
     * fails.
     */
    public static Ledger readFromFile(Context context, String fileName) {

        Ledger pinLedger  = null;

        File file = context.getFileStreamPath(fileName);

        if(!file.exists()) {
            return new Ledger();
        }

        try (FileInputStream fis = context.openFileInput(fileName);
             ObjectInputStream is = new ObjectInputStream(fis)) {

            ArrayList<Pin> parkedPinList = (ArrayList<Pin>) is.readObject();
            pinLedger = new Ledger();

            if (parkedPinList != null) {

                pinLedger.setLedgerPin(parkedPinList);
            }
        }
        catch (FileNotFoundException e) {
            Log.d("Not serious", "File has not been created yet");


        }
        catch (IOException e) {
            e.printStackTrace();
        }

        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return pinLedger;
    }
}
