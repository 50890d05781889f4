/*
 * Shows a settings screen whose switches and radio buttons mirror values kept in the stored
 * settings record, and whose buttons clear the stored log or the stored list of Bluetooth devices.
 * Each control gets its listener first and is then set from the stored value. Every listener
 * re-reads the settings file, changes one field through DataCollectorSettings and writes the whole
 * record back. For the three switches, a missing or empty stored value is treated as ON and saved
 * at once. Clearing runs only after a yes/no confirmation, and Back reopens MapsActivity.
 */
package com.oblerio.whereismycar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.oblerio.whereismycar.controller.BlueToothHandler;
import com.oblerio.whereismycar.controller.DataHandler;
import com.oblerio.whereismycar.model.BlueToothDeviceList;
import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.DataCollectorSettings;
import com.oblerio.whereismycar.model.DataLedger;
import com.oblerio.whereismycar.model.DataTracker;
import com.oblerio.whereismycar.model.Options;

import java.util.List;

/**
 * Displays settings of application. User can change Map type, Toggle timer on or off,
 * clear the log and also clear the List of Bluetooth connections.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Each init method looks its view up by id, so all of them must run after setContentView.
        // Each one reads, and may rewrite, the settings file on its own, so the file is read
        // several times while the screen is created.
        initTimerSwitch();
        initSwitchBluetooth();
        initSoundSwitch();
        initRadioMap();
        initClearLogButton();
        initClearBluetoothConnectionsButton();
        initShowSelectedBluetoothDevicesButton();
        initAlertButton();

    }

    /**
     * Creates information buttons with Background in Layout and Listener
     */
    private void initAlertButton(){
        final ImageButton btn = (ImageButton) findViewById(R.id.settings_help_maptype);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new dialog is built on every click rather than reusing one.
                buildMapTypeAlert();
            }
        });
    }

    /**
     * Creates and builds Information AlertDialog for explanations of Map-Types
     */
    private void buildMapTypeAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Inflated without a parent because the dialog provides the container once builder.setView
        // attaches it.
        View myView = LayoutInflater.from(this).inflate(R.layout.map_type, null);
        builder.setView(myView);

        builder.setMessage(getString(R.string.map_type))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling only dismisses the dialog; OK has no other effect.
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Creates Button in Bluetooth help Layout with Background for Showing all added Bluetooth
     * devices and Listener
     */
    public void initShowSelectedBluetoothDevicesButton() {

        Button showBtn = (Button) findViewById(R.id.bluetooth_show_button);

            showBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The device list is read from storage on every click, so the dialog reflects
                    // any clear done since the screen opened.
                    BlueToothDeviceList devices = BlueToothHandler.readFromFile(getBaseContext());
                    // When isBluetoothDevice says there is nothing to show, the user gets an
                    // explanatory dialog instead of an empty list.
                    boolean listExists = BlueToothHandler.isBluetoothDevice(devices);

                    if (listExists) {
                        List<String> list = devices.getDevices();

                        android.support.v7.app.AlertDialog.Builder builder =
                                new android.support.v7.app.AlertDialog.Builder(SettingsActivity.this);

                        // The custom layout has to contain a ListView with id listView1; the
                        // adapter fills it with one row per device string.
                        View myView = getLayoutInflater().inflate(R.layout.custom,null);
                        builder.setView(myView);

                        builder.setTitle("Bluetooth devices");

                        ListView listView = (ListView) myView.findViewById(R.id.listView1);
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(SettingsActivity.this.getBaseContext(), android.R.layout.simple_list_item_1, list);
                        listView.setAdapter(arrayAdapter);
                        // The builder creates and shows the dialog in one call; the dialog has no
                        // buttons of its own.
                        builder.show();

                    } else {
                        initShowBluetoothDevicesDialog();
                    }
                }
            });
        }

    /**
     * Initiates alert dialog for not found bluetooth devices.
     */
    private void initShowBluetoothDevicesDialog() {
            android.support.v7.app.AlertDialog alertDialog =
                    new android.support.v7.app.AlertDialog.Builder(SettingsActivity.this).create();
            alertDialog.setTitle(getString(R.string.bluetooth_device));
            alertDialog.setMessage(getString(R.string.no_bluetooth_devices_have_been_selected));
            // The neutral button's listener is empty, so pressing it just closes the dialog.
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

            alertDialog.show();

        }

    /**
     * Creates Button in LogData Layout with background for clearing LOG-Data list and Listener
     */
    public void initClearLogButton() {

        Button clearBtn = (Button) findViewById(R.id.log_clear_button);

        clearBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicking only opens a confirmation; nothing is cleared until the user answers
                // yes.
                initClearLogButtonDialog();
            }
        });
    }

    /**
     * Initializes Alert dialog for asking the user if LOG-Data list should be cleared, according to
     * yes or no. The LOG-Data list will be cleared.
     */
    private void initClearLogButtonDialog() {

        android.support.v7.app.AlertDialog alertDialog =
                new android.support.v7.app.AlertDialog.Builder(SettingsActivity.this).create();
        alertDialog.setTitle(getString(R.string.clear_logging));
        alertDialog.setMessage(getString(R.string.are_you_sure));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Reads the ledger, empties the list it exposes, and saves that same ledger
                    // back under LOGDATA, so the stored log is overwritten with an empty one
                    // rather than removed.
                    DataLedger dataLedger = DataHandler.readFromFile(getBaseContext(), DataTracker.LOGDATA);
                    dataLedger.getDataLedger().clear();
                    DataHandler.saveToFile(getBaseContext(), dataLedger, DataTracker.LOGDATA);
                }
            });

        // No leaves the log untouched; its empty listener only serves to add the button.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

        alertDialog.show();
    }

    /**
     * Creates button with background in Bluetooth settings Layout for clearing List of Bluetooth connections
     * and Listener.
     */
    public void initClearBluetoothConnectionsButton(){
        Button clearBtnBluetooth = (Button) findViewById(R.id.bluetooth_clear_button);

        clearBtnBluetooth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initClearBluetoothButtonDialog();
            }
        });
    }

    /**
     * Initializes Alert dialog for asking the user if List of Bluetooth connections shall be cleared,
     * according to yes or no. The List will be cleared.
     */
    private void initClearBluetoothButtonDialog() {

        android.support.v7.app.AlertDialog alertDialog =
                new android.support.v7.app.AlertDialog.Builder(SettingsActivity.this).create();
        alertDialog.setTitle(getString(R.string.clear_bluetooth_settings));
        alertDialog.setMessage(getString(R.string.are_you_sure));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The whole clear is delegated to BlueToothHandler, which gets the base
                    // context to reach storage.
                    BlueToothHandler.clearBlueToothList(SettingsActivity.this.getBaseContext());
                }
            });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

        alertDialog.show();
    }

    /**
     * Toggles the timer in application between ON or OFF according the Data settings are saved for.
     * Works as an On and Off Switch and remembers the last changed state.
     */
    private void initTimerSwitch() {
        final Switch timerSwitch = (Switch) findViewById(R.id.settings_timer);

        // A click listener is used rather than a checked-change listener, so only user taps save;
        // the setChecked calls further down update the switch without writing anything from here.
        timerSwitch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The record is read again on each tap so that changes made by other controls
                // since the screen opened are not overwritten with stale values.
                Data data = DataHandler.readDataFromFile(getBaseContext(), DataTracker.SETTINGS);
                DataCollectorSettings dataCollectorSettings = new DataCollectorSettings(data);

                // isChecked already holds the new position here, because the switch toggles before
                // its click listener runs.
                if (timerSwitch.isChecked()) {
                    dataCollectorSettings.setTimer(Options.ON);
                    DataHandler.saveDataToFile(getBaseContext(), dataCollectorSettings.getData(), DataTracker.SETTINGS);
                } else {
                    dataCollectorSettings.setTimer(Options.OFF);
                    DataHandler.saveDataToFile(getBaseContext(), dataCollectorSettings.getData(), DataTracker.SETTINGS);
                }
            }
        });

        Data data = DataHandler.readDataFromFile(getBaseContext(), DataTracker.SETTINGS);
        DataCollectorSettings dataCollectorSettings = new DataCollectorSettings(data);
        String setting = dataCollectorSettings.getTimer();
        // The comparison ignores case, so a stored "on" or "ON" both check the switch, and any
        // other non-empty value, such as "OFF", unchecks it.
        boolean state = Options.ON.name().equalsIgnoreCase(dataCollectorSettings.getTimer());

        // A null or empty timer value means the setting was never stored; it is then set to ON and
        // the switch is checked.
        if (setting != null && !setting.isEmpty()) {
            if (state) {
                timerSwitch.setChecked(true);
            } else if (!state) {
                timerSwitch.setChecked(false);
            }
        } else {
            dataCollectorSettings.setTimer(Options.ON);
            timerSwitch.setChecked(true);
        }

        // Saved in every case, even when nothing changed, so the first visit writes the default
        // into the settings file.
        DataHandler.saveDataToFile(getBaseContext(), dataCollectorSettings.getData(), DataTracker.SETTINGS);

    }

    /**
     * Initializes Switch for sound in Layout and deciding Listener.
     */
    private void initSoundSwitch() {
        final Switch soundSwitch = (Switch) findViewById(R.id.settings_sound_switch);

        // Same click-only pattern as the timer switch: programmatic setChecked below does not
        // reach this listener.
        soundSwitch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                Data data = DataHandler.readDataFromFile(getBaseContext(), DataTracker.SETTINGS);
                DataCollectorSettings dataCollectorSettings = new DataCollectorSettings(data);

                if (soundSwitch.isChecked()) {
                    dataCollectorSettings.setSound(Options.ON);

                } else {
                    dataCollectorSettings.setSound(Options.OFF);
                }

                // One save after either branch writes the full record with only the sound field
                // changed.
                DataHandler.saveDataToFile(getBaseContext(), dataCollectorSettings.getData(), DataTracker.SETTINGS);
            }
        });

        Data data = DataHandler.readDataFromFile(getBaseContext(), DataTracker.SETTINGS);
        DataCollectorSettings dataCollectorSettings = new DataCollectorSettings(data);
        String setting = dataCollectorSettings.getSound();
        // Case-insensitive match against ON; any other non-empty value leaves the switch
        // unchecked.
        boolean state = Options.ON.name().equalsIgnoreCase(dataCollectorSettings.getSound());

        if (setting != null && !setting.isEmpty()) {
            if (state) {
                soundSwitch.setChecked(true);
            } else if (!state) {
                soundSwitch.setChecked(false);
            }
        } else {
            // A never-stored sound value defaults to ON and is persisted by the save below.
            dataCollectorSettings.setSound(Options.ON);
            soundSwitch.setChecked(true);
        }

        DataHandler.saveDataToFile(getBaseContext(), dataCollectorSettings.getData(), DataTracker.SETTINGS);

    }

    /**
     * Initializes Bluetooth switch In Layout and corresponding Listener.
     */
    private void initSwitchBluetooth() {
        final Switch bluetoothSwitch = (Switch) findViewById(R.id.settings_bluetooth_switch);

        // Same click-only pattern as the timer and sound switches, storing the Bluetooth field.
        bluetoothSwitch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                Data data = DataHandler.readDataFromFile(getBaseContext(), DataTracker.SETTINGS);
                DataCollectorSettings dataCollectorSettings = new DataCollectorSettings(data);

                if (bluetoothSwitch.isChecked()) {
                    dataCollectorSettings.setBluetoothSetting(Options.ON);
                } else {
                    dataCollectorSettings.setBluetoothSetting(Options.OFF);
                }

                DataHandler.saveDataToFile(getBaseContext(), dataCollectorSettings.getData(), DataTracker.SETTINGS);
            }
        });

        Data data = DataHandler.readDataFromFile(getBaseContext(), DataTracker.SETTINGS);
        DataCollectorSettings dataCollectorSettings = new DataCollectorSettings(data);
        String setting = dataCollectorSettings.getBluetoothSettings();
        // A stored "on" in any case checks the switch; other non-empty values uncheck it.
        boolean state = Options.ON.name().equalsIgnoreCase(dataCollectorSettings.getBluetoothSettings());

        if (setting != null && !setting.isEmpty()) {
            if (state) {
                bluetoothSwitch.setChecked(true);
            } else if (!state) {
                bluetoothSwitch.setChecked(false);
            }
        } else {
            // A never-stored Bluetooth value defaults to ON and is written by the save that
            // follows.
            dataCollectorSettings.setBluetoothSetting(Options.ON);
            bluetoothSwitch.setChecked(true);
        }

        DataHandler.saveDataToFile(getBaseContext(), dataCollectorSettings.getData(), DataTracker.SETTINGS);

    }

    /**
     * Creates Radio Buttons in Layout for Map-type settings and corresponding Listener
     */
    private void initRadioMap() {
        final RadioGroup mapSettings = (RadioGroup) findViewById(R.id.settings_maptype);

        // Unlike the switches, this listener also fires on programmatic checks, so the setChecked
        // call below triggers a save of the map type that was just read.
        mapSettings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                Data data = DataHandler.readDataFromFile(getBaseContext(), DataTracker.SETTINGS);
                DataCollectorSettings dataCollectorSettings = new DataCollectorSettings(data);

                // The map type comes from the checked button's resource id name: an id named
                // settings_satellite becomes "satellite", which is saved only if an Options
                // constant has that name ignoring case.
                String btnAttribute = getResources().getResourceEntryName(checkedId);
                btnAttribute = btnAttribute.replace("settings_", "");

                // Only a constant whose name matches the stripped id is stored; if none matches,
                // nothing is written.
                for (Options type : Options.values()) {
                    if (btnAttribute.equalsIgnoreCase(type.name())) {
                        dataCollectorSettings.setMapType(type);
                        DataHandler.saveDataToFile(getBaseContext(), dataCollectorSettings.getData(), DataTracker.SETTINGS);
                    }
                }
            }
        });

        Data data = DataHandler.readDataFromFile(getBaseContext(), DataTracker.SETTINGS);
        DataCollectorSettings dataCollectorSettings = new DataCollectorSettings(data);
        String mapTypeSetting = dataCollectorSettings.getMapType();

        // These ids must be named settings_ followed by the map type for the match against the
        // stored value to work.
        int[] rBtnIds = {R.id.settings_normal, R.id.settings_satellite, R.id.settings_terrain, R.id.settings_hybrid};

        for (int i = 0; i < rBtnIds.length; i++) {
            String btnAttribute = getResources().getResourceEntryName(rBtnIds[i]);
            btnAttribute = btnAttribute.replace("settings_", "");

            // The first button whose stripped id name matches the stored value is checked and the
            // loop stops; a null or unmatched stored value leaves every button as the layout set
            // it.
            if (btnAttribute != null && btnAttribute.equalsIgnoreCase(mapTypeSetting)) {
                RadioButton btn = (RadioButton) findViewById(rBtnIds[i]);
                btn.setChecked(true);
                break;
            }
        }
    }

    /**
     * Returns back in hierarchy.
     */
    @Override
    public void onBackPressed() {
        // After the default Back handling, MapsActivity is started explicitly and this activity
        // finished, so Back leads to the map screen.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        startActivity(intent);
        finish();
    }
}
