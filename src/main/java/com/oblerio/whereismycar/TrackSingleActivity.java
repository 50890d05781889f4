package com.oblerio.whereismycar;

import android.os.Bundle;
import android.text.TextUtils;

import com.oblerio.whereismycar.controller.CommonAppLib;
import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.Options;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one logged parking from the history list. The STREETADDRESS extra holds the address as the
 * list shows it, one part a line, so the log is searched in that format.
 */
public class TrackSingleActivity extends TrackActivity {

    private String streetAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        streetAddress = getIntent().getStringExtra(Options.STREETADDRESS.name());
        super.onCreate(savedInstanceState);
        setTitle(CommonAppLib.getRevertStreetFormatForList(streetAddress));
    }

    @Override
    protected List<Data> getParkings() {
        List<Data> parkings = new ArrayList<>();
        for (Data parking : super.getParkings()) {
            String address = parking.getHashMapSettings().get(Options.STREETADDRESS.name());
            if (TextUtils.equals(CommonAppLib.getStreetFormatForList(address), streetAddress)) {
                parkings.add(parking);
            }
        }
        return parkings;
    }
}
