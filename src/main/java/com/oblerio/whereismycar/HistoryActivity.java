/*
 * Lists past parking records from the stored log, each with its street address and its date and
 * time, and filters them as the user types. populateDefault builds the full list once in onCreate.
 * sortBy rebuilds it on every text change by reading the log again and keeping only the matching
 * records. Both paths wrap each record in a HistoryData and set a new HistoryAdapter on the same
 * ListView, replacing the previous one. Tapping a row opens the single-track screen with that
 * row's street address.
 */
package com.oblerio.whereismycar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.oblerio.whereismycar.controller.CommonAppLib;
import com.oblerio.whereismycar.controller.DataHandler;
import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.DataLedger;
import com.oblerio.whereismycar.model.DataTracker;
import com.oblerio.whereismycar.model.HistoryAdapter;
import com.oblerio.whereismycar.model.HistoryData;
import com.oblerio.whereismycar.model.Options;

import java.util.ArrayList;

/**
 * History is the activity, which shows the previous parking locations read from the log file.
 */

public class HistoryActivity extends AppCompatActivity {
    String[] mobileArray;
    private static final String LATITUDE = "LATITUDE";
    private static final String LONGITUDE = "LONGITUDE";
    private static final String STREETADDRESS = "STREETADDRESS";
    private static final String DATEANDTIME = "DATEANDTIME";

    /**
     * User interaction layout related operations for the parking history.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        populateDefault();

        ListView listView = (ListView) findViewById(R.id.mobile_list);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        // The adapter returns the HistoryData that was built for this row.
                        HistoryData historyObj = (HistoryData) parent.getAdapter().getItem(position);
                        Intent i = new Intent(HistoryActivity.this,
                                TrackSingleActivity.class);
                        // This is the display form of the address, not the raw stored string: the
                        // getStreetFormatForList output from populateDefault, or the line-split
                        // form from sortBy.
                        String streetAddress = historyObj.getStreetAddress();
                        i.putExtra(Options.STREETADDRESS.name(), streetAddress);
                        startActivity(i);

                    }
                });

        EditText search = (EditText) findViewById(R.id.search_view);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Runs on every keystroke and reads the log file again each time.
                sortBy(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reading from the log file, where cars previous parking locations are stored.
     */
    public void populateDefault() {

        DataLedger log = DataHandler.readFromFile(this, DataTracker.LOGDATA);
        // A null log leaves the list without an adapter, so the screen stays empty.
        if (log != null) {
            // Records are walked in the ledger's order, so the list shows them in log order.
            ArrayList<Data> allDataInLedger = new ArrayList<>(log.getDataLedger());
            ArrayList<HistoryData> historyParkings =
                    new ArrayList<HistoryData>();

            HistoryData tempData = null;
            for (Data oneRecord : allDataInLedger) {
                tempData = new HistoryData();
                String streetAddress =
                        oneRecord.getHashMapSettings().get(Options.STREETADDRESS.name());
                streetAddress = CommonAppLib.getStreetFormatForList(streetAddress);
                String date = oneRecord.getHashMapSettings().
                        get(Options.DATE.name());
                String time = oneRecord.getHashMapSettings().
                        get(Options.TIME.name());
                tempData.setStreetAddress(streetAddress);
                // Date and time go on two lines; a missing key turns into the text null through
                // string concatenation, so a record with a date but no time shows the date above
                // the word null.
                tempData.setTimeAndDate(date + "\n" + time);
                historyParkings.add(tempData);
            }

            HistoryAdapter adapter = new HistoryAdapter(this,
                    historyParkings);
            ListView listView = (ListView) findViewById(R.id.mobile_list);

            listView.setAdapter(adapter);
        }
    }

    /**
     * Filters the parked locations to those whose street address starts with the given text
     * (case-insensitive); records without a street address are always listed.
     *
     * @param s the text typed into the search field
     */
    public void sortBy(String s) {
        DataLedger log = DataHandler.readFromFile(this, DataTracker.LOGDATA);
        if (log != null) {
            ArrayList<Data> allDataInLedger = new ArrayList<>(log.getDataLedger());
            ArrayList<HistoryData> historyParkings =
                    new ArrayList<HistoryData>();

            HistoryData tempData = null;
            for (Data oneRecord : allDataInLedger) {
                String streetAddress =
                        oneRecord.getHashMapSettings().get(Options.STREETADDRESS.name());
                // Case-insensitive prefix match on the raw stored address, so typing "ab" keeps
                // "Abc, X". Empty text matches every address, so clearing the field shows the full
                // list again.
                if (streetAddress == null || streetAddress.toLowerCase().
                        startsWith(s.toLowerCase())) {
                    tempData = new HistoryData();

                    // One address part per line
                    String[] addressParts = null;
                    if (streetAddress != null) {
                        // An address "A, B, C" splits into three parts; each part is trimmed and
                        // followed by a newline, which gives "A\nB\nC\n".
                        addressParts = streetAddress.split(",");
                    }
                    if (addressParts != null) {
                        streetAddress = "";
                        for (String name : addressParts) {
                            if (name != null) {
                                name = name.trim();
                            }
                            streetAddress += name + '\n';
                        }
                    }


                    String date = oneRecord.getHashMapSettings().
                            get(Options.DATE.name());
                    String time = oneRecord.getHashMapSettings().
                            get(Options.TIME.name());
                    // This path formats the address itself rather than through
                    // getStreetFormatForList, so filtered and unfiltered rows are built by
                    // different code.
                    tempData.setStreetAddress(streetAddress);
                    tempData.setTimeAndDate(date + "\n" + time);
                    historyParkings.add(tempData);
                }

            }

            HistoryAdapter adapter = new HistoryAdapter(this,
                    historyParkings);
            ListView listView = (ListView) findViewById(R.id.mobile_list);

            // Each keystroke builds a new adapter that replaces the one before it.
            listView.setAdapter(adapter);
        }
    }
}
