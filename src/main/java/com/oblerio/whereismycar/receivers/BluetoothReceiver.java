/*
 * Handles Bluetooth broadcasts for the app's saved devices, and acts only on ACL connect and
 * disconnect events. Each event re-reads the saved device list and the settings file. An action
 * proceeds only when the Bluetooth setting is ON and the device name is in that list. On connect,
 * it waits one second, checks the sound setting again and plays the connected tone. On disconnect,
 * it shows the parking and warning messages through the shared CommonAppLib instance.
 */
package com.oblerio.whereismycar.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.oblerio.whereismycar.R;
import com.oblerio.whereismycar.controller.BlueToothHandler;
import com.oblerio.whereismycar.controller.CommonAppLib;
import com.oblerio.whereismycar.controller.DataHandler;
import com.oblerio.whereismycar.controller.VehicleAppLib;
import com.oblerio.whereismycar.model.BlueToothDeviceList;
import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.DataCollectorSettings;
import com.oblerio.whereismycar.model.DataTracker;
import com.oblerio.whereismycar.model.Options;
import com.oblerio.whereismycar.players.SoundPlayer;

public class BluetoothReceiver extends BroadcastReceiver {

    private CommonAppLib commonAppLib = new CommonAppLib();
    private VehicleAppLib vehicleAppLib =  new VehicleAppLib();

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        // Broadcasts without a device extra are dropped here, so getName and the helpers never see
        // a null device.
        if (device == null) {
            return;
        }

        String deviceName = device.getName();

        String action = intent.getAction();

        // The found, discovery-finished and disconnect-requested branches do nothing, so only
        // connected and disconnected events lead to any action.
        if ((BluetoothDevice.ACTION_FOUND.equals(action))) {

        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            makeSoundOnConnection(deviceName, context);
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

        } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
            // first request disconnecting device, then it will be disconnected event
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            postOnDisconnect(deviceName, context);
        }
    }

    private void postOnDisconnect(String deviceName,final Context context) {

        BlueToothDeviceList savedList =
                BlueToothHandler.readFromFile(context);
        Data mainData = DataHandler.readDataFromFile(context, DataTracker.SETTINGS);

        DataCollectorSettings settings = new DataCollectorSettings(mainData);

        // The stored Bluetooth setting is text compared to "ON" ignoring case, so "on" also
        // enables the messages.
        if (Options.ON.name().equalsIgnoreCase(settings.getBluetoothSettings()) && BlueToothHandler.isInList(deviceName, savedList)) {

            commonAppLib.parkingMessage(context);
            commonAppLib.warningMessage(context);

        }

    }

    private void makeSoundOnConnection(String deviceName,final Context context) {

        BlueToothDeviceList savedList =
                BlueToothHandler.readFromFile(context);

        Data mainData = DataHandler.readDataFromFile(context, DataTracker.SETTINGS);

        DataCollectorSettings settings = new DataCollectorSettings(mainData);


        if (Options.ON.name().equalsIgnoreCase(settings.getBluetoothSettings()) && BlueToothHandler.isInList(deviceName, savedList)) {


            // The no-argument Handler posts to the looper of the calling thread, which runs the
            // task about 1000 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {


                    // Settings are read again inside the delayed task, so a sound setting changed
                    // during the one-second wait is honored.
                    Data mainData = DataHandler.readDataFromFile(context, DataTracker.SETTINGS);

                    DataCollectorSettings settings = new DataCollectorSettings(mainData);

                    if (Options.ON.name().equalsIgnoreCase(settings.getSound())) {

                        SoundPlayer soundPlayer = new SoundPlayer();
                        soundPlayer.playSound(context, R.raw.connected);

                    }
                }
            }, 1000);

        }

    }
}
