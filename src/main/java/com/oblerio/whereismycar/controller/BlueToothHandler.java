/*
 * Stores the names of remembered Bluetooth devices in a private app file and answers checks
 * against a BlueToothDeviceList. Saving copies the names into a plain ArrayList and serializes it.
 * Reading deserializes that list and wraps it in a new BlueToothDeviceList, using an empty one
 * when the file is missing or cannot be read. The add overload without a Context changes only the
 * passed list; the other add and both clear methods also write the file.
 */
package com.oblerio.whereismycar.controller;

import android.content.Context;
import android.util.Log;

import com.oblerio.whereismycar.model.BlueToothDeviceList;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BlueToothHandler {

    /**
     * Linear scan with equals, so matching is exact and case-sensitive.
     */
    public static boolean isInList(String deviceName, BlueToothDeviceList blueToothDeviceList){
        for(String savedName : blueToothDeviceList.getDevices()){
            if( savedName.equals(deviceName)){
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the list exists and holds at least one name; null gives false.
     */
    public static boolean isBluetoothDevice(BlueToothDeviceList blueToothDeviceList){

        if(blueToothDeviceList == null){
            return false;
        }

        if(blueToothDeviceList.getDevices().size() > 0){
            return  true;
        }else {
            return false;
        }
    }

    /**
     * Changes only the in-memory list; the file stays as it was until saveToFile is called.
     */
    public static void add(String deviceName,  BlueToothDeviceList blueToothDeviceList){
        List<String> list = blueToothDeviceList.getDevices();
        list.add(deviceName);
    }

    /**
     * Reads the whole file, appends and writes it back. There is no duplicate check, so adding a
     * name twice stores it twice.
     */
    public static void add(Context context, String deviceName){
        BlueToothDeviceList blueToothDeviceList = readFromFile(context);

        if(blueToothDeviceList == null){
            blueToothDeviceList = new BlueToothDeviceList();
        }

        List<String> list = blueToothDeviceList.getDevices();
        list.add(deviceName);

        BlueToothHandler.saveToFile(context, blueToothDeviceList);
    }

    /**
     * Replaces the file with an empty list without reading it first.
     */
    public static void clearBlueToothList(Context context){
        BlueToothDeviceList blueToothDeviceList = new BlueToothDeviceList();
        saveToFile(context,blueToothDeviceList);
    }

    /**
     * Empties the caller's list in place and then saves it, so the passed object is empty
     * afterwards too.
     */
    public  static  void clearBlueToothList(Context context, BlueToothDeviceList blueToothDeviceList){
        List<String> list = blueToothDeviceList.getDevices();
        list.clear();
        saveToFile(context,blueToothDeviceList);
    }

    static  final  public  String BLUE_TOOTH_DEVICE_FILENAME = "blueToothDevice";

    /**
     * The file holds a plain ArrayList of device names, not the BlueToothDeviceList object.
     * readFromFile casts it back, so both must change together.
     */
    public static void saveToFile(Context context, BlueToothDeviceList blueToothDeviceList) {

        try (FileOutputStream fos = context.openFileOutput(BLUE_TOOTH_DEVICE_FILENAME, Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {

            List<String> list = new ArrayList<String>();
            // Names are copied in list order, so the stored order is the insertion order.
            for (String deviceName: blueToothDeviceList.getDevices()) {
                list.add(deviceName);
            }

            os.writeObject(list);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An instance method, unlike the others, with the same result as readFromFile.
     */
    public BlueToothDeviceList getBluetoothDeviceList(Context context){
        BlueToothDeviceList deviceList = readFromFile(context);
        if(deviceList == null){
            deviceList = new BlueToothDeviceList();
        }
        return  deviceList;
    }

    public static BlueToothDeviceList readFromFile(Context context) {
        BlueToothDeviceList blueToothDeviceList = null;

        try (FileInputStream fi = context.openFileInput(BLUE_TOOTH_DEVICE_FILENAME);
             ObjectInputStream oi = new ObjectInputStream(fi)) {

            // Unchecked casts: they hold as long as saveToFile keeps writing an ArrayList of
            // strings.
            List<String> blueToothList = (List<String>) oi.readObject();

            blueToothDeviceList = new BlueToothDeviceList();
            blueToothDeviceList.setDevices((ArrayList<String>) blueToothList);
        } catch (FileNotFoundException e) {
            // A missing file is the normal first-run case; the empty list built below is returned.
            Log.d("Not serious", "File has not been created yet");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Any read failure ends up here, so the caller always gets a list, possibly an empty one.
        if(blueToothDeviceList == null){
            blueToothDeviceList = new BlueToothDeviceList();
        }
        return blueToothDeviceList;
    }

}
