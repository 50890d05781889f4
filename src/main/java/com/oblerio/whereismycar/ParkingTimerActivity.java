/*
 * Opens a 24-hour time picker as soon as the screen is created, preset to the time stored in
 * settings, and saves the chosen time with the timer option switched on. Setting a time,
 * cancelling the dialog and pressing back each start the map screen and finish this activity.
 */
package com.oblerio.whereismycar;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TimePicker;

import com.oblerio.whereismycar.controller.DataHandler;
import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.DataCollectorSettings;
import com.oblerio.whereismycar.model.DataTracker;
import com.oblerio.whereismycar.model.Options;

/**
 * Timer settings, selecting the time from the android default time picker.
 */
public class ParkingTimerActivity extends AppCompatActivity {

    /**
     * Start of the activity to choose time
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_timer);
        showHourPicker();
    }

    /**
     * Time picker dialog, preset to the saved time. A chosen time turns the timer
     * on and is saved in the settings; afterwards the map is shown again.
     */
    public void showHourPicker() {

        // Stays at 0:00 when no time is stored or the stored value is not in hour:minute form.
        int hour = 0;
        int minute = 0;

        Data allSettings = DataHandler.readDataFromFile(getBaseContext(),
                DataTracker.SETTINGS);
        DataCollectorSettings settings = new DataCollectorSettings(allSettings);
        String timeSetting = settings.getTime();
        if (timeSetting != null) {
            String[] result = timeSetting.split(":");
            // Only a value with exactly one colon is parsed; for example "7:30" gives hour 7 and
            // minute 30.
            if (result.length == 2) {
                hour = Integer.valueOf(result[0]);
                minute = Integer.valueOf(result[1]);
            }
        }
        TimePickerDialog timePicker;
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // The time is saved only while the picker view is shown; in either case the map
                // screen is opened afterwards.
                if (view.isShown()) {
                    // Settings are read again at confirm time and written back whole, with only
                    // the timer and time fields changed.
                    Data allSettings = DataHandler.readDataFromFile(getBaseContext(),
                            DataTracker.SETTINGS);
                    DataCollectorSettings settings = new DataCollectorSettings(allSettings);
                    settings.setTimer(Options.ON);
                    // Stored without zero padding: 7:05 is saved as "7:5", which the parser above
                    // still reads back as hour 7 and minute 5.
                    settings.setTime(String.valueOf(hour) + ":" + String.valueOf(minute));
                    DataHandler.saveDataToFile(getBaseContext(), settings.getData(), DataTracker.SETTINGS);
                }

                Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
                startActivity(intent);
                finish();
            }
        };


        // The final true selects 24-hour mode, which matches the hour:minute string stored by the
        // listener.
        timePicker = new TimePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, listener, hour, minute, true);
        timePicker.setTitle(getString(R.string.choose_hour));
        timePicker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        timePicker.getWindow().setIcon(R.drawable.icon);
        // Cancelling also returns to the map, so a dismissed picker does not leave this activity
        // open on its own layout.
        timePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
                startActivity(intent);
                finish();
            }
        });
        timePicker.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also leads to the map screen rather than to whatever screen came before.
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        startActivity(intent);
        finish();
    }
}
