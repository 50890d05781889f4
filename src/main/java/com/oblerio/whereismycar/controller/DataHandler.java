/*
 * Saves and loads Data records in app-private files named after a DataTracker constant, using Java
 * object serialization. A whole DataLedger is stored as an ArrayList<Data>, while saveDataToFile
 * and readDataFromFile store a single Data object, so a tracker's file must be read with the
 * reader that matches the writer used. Both readers return a fresh empty object when the file does
 * not exist, and null when reading or deserializing fails.
 */
package com.oblerio.whereismycar.controller;

import android.content.Context;
import android.util.Log;

import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.DataLedger;
import com.oblerio.whereismycar.model.DataTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class DataHandler {

    //methods related to DATA
    public static void saveToFile(Context context, DataLedger ledger, DataTracker which ) {

        try {
            if (ledger == null) {
                ledger = new DataLedger();
            }
            FileOutputStream fos = context.openFileOutput(which.name(), Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);

            // Entries are copied into a plain ArrayList because readFromFile casts the stored
            // object back to ArrayList<Data>.
            ArrayList<Data> log = new ArrayList<>();
            for (Data data : ledger.getDataLedger()) {
                log.add(data);
            }
            os.writeObject(log);
            os.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * A missing file gives an empty ledger. An IOException or ClassNotFoundException leaves
     * logLedger null, so callers can receive null.
     */
    public static DataLedger readFromFile(Context context, DataTracker which) {
        DataLedger logLedger = null;
        File file = context.getFileStreamPath(which.name());
        if (!file.exists()
                ) {
            return new DataLedger() ;
        }
        try (FileInputStream fis = context.openFileInput(which.name());
             ObjectInputStream is = new ObjectInputStream(fis)) {

            ArrayList<Data> logSet = (ArrayList<Data>) is.readObject();
            logLedger = new DataLedger();
            // A stored null list leaves the new ledger with its default contents instead of
            // setting null.
            if (logSet != null) {
                logLedger.setDataLedger(logSet);
            }
        } catch (FileNotFoundException e) {
            Log.d("Not serious", "File has not been created yet");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return logLedger;
    }


    /**
     * Entries already on file are appended after the caller's entries, and the caller's ledger is
     * changed in place. For example, if the ledger holds [A] and the file holds [B, C], both end
     * up as [A, B, C]. The ledger must not be null, because it is used without a check.
     */
    public static void saveToFileWithHistory(Context context, DataLedger ledger, DataTracker which) {
        try {
            DataLedger logLedger = readFromFile(context, which);
            if (logLedger != null) {
                for (Data data : logLedger.getDataLedger()) {
                    ledger.getDataLedger().add(data);
                }
            }
            FileOutputStream fos = context.openFileOutput(which.name(), Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);

            ArrayList<Data> log = new ArrayList<Data>();
            for (Data data : ledger.getDataLedger()) {
                log.add(data);
            }
            os.writeObject(log);
            os.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes one Data object rather than a list, overwriting the tracker's file. A null argument
     * stores a new empty Data.
     */
    public static void saveDataToFile(Context context, Data data, DataTracker which) {
        try {
            if (data == null) {
                data = new Data();
            }
            FileOutputStream fos = context.openFileOutput(which.name(), Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(data);
            os.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file yields a new Data. A read failure returns null. A file written as a list by
     * saveToFile would fail the cast to Data.
     */
    public static Data readDataFromFile(Context context,
                                        DataTracker which) {
        Data data = null;
        File file = context.getFileStreamPath(which.name());
        if (!file.exists()) {
            return new Data();
        }
        try (FileInputStream fis = context.openFileInput(which.name());
             ObjectInputStream is = new ObjectInputStream(fis)) {
            data = (Data) is.readObject();
        } catch (FileNotFoundException e) {
            Log.d("Not serious", "File has not been created yet");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return data;
    }


}
