/*
 * Shows the phone's paired Bluetooth devices by name, lets the user save one into a stored device
 * list, and reflects the adapter's on/off state on a toggle button. onCreate wires the list click
 * handler, fills the list, registers a broadcast receiver for adapter state changes and asks for
 * Bluetooth to be turned on. The receiver later updates the button and refills the list once the
 * adapter reports it is on. The receiver is registered in onCreate and unregistered in onDestroy,
 * so those two calls must stay paired. Pressing back opens the map screen.
 */
package com.oblerio.whereismycar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.oblerio.whereismycar.controller.BlueToothHandler;
import com.oblerio.whereismycar.controller.DataHandler;
import com.oblerio.whereismycar.model.BlueToothDeviceList;
import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.DataCollectorSettings;
import com.oblerio.whereismycar.model.DataTracker;
import com.oblerio.whereismycar.model.Options;

import java.util.ArrayList;
import java.util.Set;

/**
 * Bluetooth associated activity.
 */
public class BlueToothActivity extends AppCompatActivity {
  /**
   * Only bluetoothAdapter, listView and pairedDevices are used; bluetoothAdapter is the default
   * adapter set in onCreate.
   */
  Button bluetoothButton;
  ListView listView;
  private Set<BluetoothDevice> pairedDevices;
  private BluetoothAdapter bluetoothAdapter;

  /**
   * GUI related instructions for Bluetooth.   
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_blue_tooth);
    bluetoothButton = (Button) findViewById(R.id.bluetooth_button);
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    listView = (ListView) findViewById(R.id.listView);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parentAdapter, View view,
                              int index, long id) {
        // The row item is the device name that list() put into the adapter, so saved entries are
        // names, not device addresses.
        String itemString = (String) parentAdapter
            .getItemAtPosition(index);// Item of the selected ListView row
        // just to show it on the screen
        Toast.makeText(
            getBaseContext(),
            getString(R.string.save) + " " + getString(R.string.bluetooth_device) + ":"
                + itemString,
            Toast.LENGTH_LONG).show();

        // If not in the saved list yet, add the selected device and turn the Bluetooth setting on.
        // If already in the list, it is ignored.
        Data allSettings = DataHandler.readDataFromFile(getBaseContext(),
                DataTracker.SETTINGS);
        // Settings are read from storage again on each click and wrapped, and are written back
        // whole only when a new device is added.
        DataCollectorSettings settings = new DataCollectorSettings(allSettings);
        BlueToothDeviceList savedDevices = BlueToothHandler.readFromFile(getBaseContext());
        // If the saved device list reads as null, nothing is added or saved, although the toast
        // above has already been shown.
        if (itemString != null && savedDevices != null){
          if (!BlueToothHandler.isInList(itemString, savedDevices)) {
            BlueToothHandler.add(itemString, savedDevices);
            BlueToothHandler.saveToFile(getBaseContext(), savedDevices);
            settings.setBluetoothSetting(Options.ON);
            DataHandler.saveDataToFile(getBaseContext(), settings.getData(), DataTracker.SETTINGS);
          }
        }
      }
    });
    // Fills the list once at start; the receiver refills it each time the adapter reports
    // STATE_ON.
    list(listView);

    // Indicator of Bluetooth, whether it is on or off.
    IntentFilter filter = new IntentFilter(
            BluetoothAdapter.ACTION_STATE_CHANGED);
    // The receiver touches the button and listView, so it is registered only after both have been
    // looked up.
    registerReceiver(mReceiver, filter);
    // Either asks the system to enable Bluetooth or, if Bluetooth is already on, labels the button
    // right away.
    on();

    final Button button = (Button) findViewById(R.id.bluetooth_button);
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Toggle Bluetooth on click
        if (bluetoothAdapter.isEnabled()) {
          off();
        } else {
          on();
        }
      }
    });
  }

  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Button button = (Button) findViewById(R.id.bluetooth_button);
      if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
        // With ERROR as the default, a missing extra matches no case and the switch does nothing.
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.ERROR);
        switch (state) {
          case BluetoothAdapter.STATE_OFF:
            button.setTextColor(Color.BLACK);
            button.setText("BLUETOOTH OFF");
            Toast.makeText(getApplicationContext(), "Turned OFF",
                    Toast.LENGTH_LONG).show();
            break;
          case BluetoothAdapter.STATE_TURNING_OFF:
            button.setTextColor(Color.BLACK);
            button.setText("BLUETOOTH TURNING OFF");
            Toast.makeText(getApplicationContext(), "Turned OFF",
                    Toast.LENGTH_LONG).show();

            break;
          case BluetoothAdapter.STATE_ON:
            button.setTextColor(Color.WHITE);
            button.setText("BLUETOOTH ON");

            // Bonded devices are read again once the adapter is fully on, so the list matches the
            // adapter in its on state.
            list(listView);
            Toast.makeText(getApplicationContext(), "Turned on", Toast.LENGTH_LONG).show();
            break;
          case BluetoothAdapter.STATE_TURNING_ON:
            button.setTextColor(Color.WHITE);
            button.setText("BLUETOOTH turning ON");
            Toast.makeText(getApplicationContext(), "Turned on", Toast.LENGTH_LONG).show();
            break;
        }
      }
    }
  };

  /**
   * When Bluetooth is off, this only starts the system enable request; the button text then
   * changes in mReceiver when the state broadcast arrives, not here.
   */
  public void on() {
    Button button = (Button) findViewById(R.id.bluetooth_button);
    if (!bluetoothAdapter.isEnabled()) {
      Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      startActivityForResult(turnOn, 0);
    } else {
      button.setText(getString(R.string.bluetooth_on));
      Toast.makeText(getApplicationContext(),getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The button is not updated here; mReceiver does that when the state-change broadcast arrives.
   */
  public void off() {
    bluetoothAdapter.disable();
  }

  /**
   * The View parameter is not read; each call starts the system discoverable request.
   */
  public void visible(View v) {
    Intent getVisible = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
    startActivityForResult(getVisible, 0);
  }

  public void list(View v) {
    // The parameter is not read; the list always goes into listView and is rebuilt from scratch on
    // each call.
    pairedDevices = bluetoothAdapter.getBondedDevices();

    ArrayList<String> list = new ArrayList<>();

    for (BluetoothDevice bt : pairedDevices)
      list.add(bt.getName());
    Toast.makeText(getApplicationContext(), getString(R.string.showing_paired_devices), Toast.LENGTH_SHORT).show();


    // simple_list_item_1 shows each name as one text row, and a click hands that name to the
    // listener set in onCreate.
    final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
            android.R.layout.simple_list_item_1, list);

    listView.setAdapter(adapter);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with registerReceiver in onCreate; without it the receiver would outlive the activity.
    unregisterReceiver(mReceiver);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // After the default back handling, the map screen is started and this activity finished, so
    // back leads to the map.
    Intent intent = new Intent(getApplicationContext(),MapsActivity.class);
    startActivity(intent);
    finish();
  }
}
