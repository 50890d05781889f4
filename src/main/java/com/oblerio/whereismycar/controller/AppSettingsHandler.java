/*
 * Stores a single AppSettings object in a private app file using Java serialization, and maps list
 * positions to map-type codes. A read creates and saves default settings when the file does not
 * exist, so the first read returns a fresh object. Later reads deserialize the stored object and
 * return null when that fails.
 */
package com.oblerio.whereismycar.controller;

import android.content.Context;
import android.util.Log;

import com.oblerio.whereismycar.model.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AppSettingsHandler {

    public static final int MAP_TYPE_NORMAL = 0;
    public static final int MAP_TYPE_SATELLITE = 1;
    public static final int MAP_TYPE_TERRAIN = 2;
    public static final int MAP_TYPE_HYBRID = 3;

    public static final String LOG = "LOG";
    public static final String BLUETOOTH = "BLUETOOTH";

    public static final String APP_SETTINGS_FILENAME = "APPSETTINGS";

    /**
     * The constants are declared in code order, so each one's index in values() equals its code;
     * for example, position 2 gives TERRAIN with code 2.
     */
    enum MAP_TYPES { NORMAL(MAP_TYPE_NORMAL), SATELLITE(MAP_TYPE_SATELLITE),
        TERRAIN(MAP_TYPE_TERRAIN), HYBRID(MAP_TYPE_HYBRID);

        private int mapType;

        MAP_TYPES(int mapType)
        {
            this.mapType = mapType;
        }

        public int getMapType(){
            return mapType;
        }
    };

    /**
     * position must be 0 to 3; values()[position] throws ArrayIndexOutOfBoundsException outside
     * that range.
     */
    public static int getMapType(int position){
           return MAP_TYPES.values()[position].getMapType();
    }

    public static AppSettings loadAppSettings(Context context){
        return readFromFile(context);
    }

    public static void saveAppSettings(Context context, AppSettings appSettings){
        saveToFile(context, appSettings);
    }

    public static void saveToFile(Context context, AppSettings appSettings) {
        // MODE_PRIVATE replaces the whole file on every save. Write errors are printed and
        // swallowed, so the caller gets no sign that the save failed.
        try (FileOutputStream fos = context.openFileOutput(APP_SETTINGS_FILENAME, Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {

            os.writeObject(appSettings);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static AppSettings readFromFile(Context context) {
        AppSettings appSettings = null;

        //Check if file exists
        File file = context.getFileStreamPath(APP_SETTINGS_FILENAME);
        // getFileStreamPath names the same file that openFileInput opens, so this check chooses
        // between saving defaults and reading the stored object.
        if(!file.exists()){
            appSettings = new AppSettings();
            saveAppSettings(context, appSettings);
            return  appSettings;
        }

        try (FileInputStream fi = context.openFileInput(APP_SETTINGS_FILENAME);
             ObjectInputStream oi = new ObjectInputStream(fi)) {

            // The stored object must stay serialization-compatible with AppSettings; otherwise
            // readObject throws and null is returned.
            appSettings = (AppSettings) oi.readObject();
        } catch (FileNotFoundException e) {
            Log.d("File creation error", "File has not been created yet");
        } catch (IOException e) {
           e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return appSettings;
    }
}
