/*
 * Reads the parking log, sorts its records by their stored date and time, and puts one titled
 * marker on the map for each, moving the camera to the last one in that order. onCreate only asks
 * the map fragment for the map. onMapReady then takes the records from getParkings, builds the
 * markers and a polyline through them, and passes the polyline to showRoute, which draws nothing
 * here. TrackRouteActivity overrides showRoute to draw the line, and TrackSingleActivity overrides
 * getParkings to narrow the records. Back opens the map screen.
 */
package com.oblerio.whereismycar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.oblerio.whereismycar.controller.DataHandler;
import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.DataCollector;
import com.oblerio.whereismycar.model.DataTracker;
import com.oblerio.whereismycar.model.Options;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows every logged parking on a map, titled with its street address, with the camera on the
 * newest one.
 */
public class TrackActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Zoom passed to newLatLngZoom when the camera moves onto the newest parking.
     */
    private static final float ZOOM = 15f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady, so nothing is drawn from onCreate itself.
        mapFragment.getMapAsync(this);
    }

    /**
     * The logged parkings to show, oldest first. Dates and times are stored as "yyyy/MM/dd" and
     * "HH:mm:ss", so they sort as text.
     */
    protected List<Data> getParkings() {
        // The records are copied into a new ArrayList, so the sort below reorders only this list
        // and not the one getDataLedger returned.
        List<Data> parkings = new ArrayList<>(DataHandler.readFromFile(this, DataTracker.LOGDATA).getDataLedger());
        // Collections.sort is stable, so records with equal date and time keep their log order. On
        // the same date, 08:00:00 and 09:00:00 differ first at the second digit, so the 08:00
        // record comes first.
        Collections.sort(parkings, new Comparator<Data>() {
            @Override
            public int compare(Data first, Data second) {
                return getDateAndTime(first).compareTo(getDateAndTime(second));
            }
        });
        return parkings;
    }

    private static String getDateAndTime(Data data) {
        // The date and time are joined with a space, so the date decides first and the time only
        // breaks ties; a missing key turns into the text null in the concatenation.
        return data.getHashMapSettings().get(Options.DATE.name()) + " " + data.getHashMapSettings().get(Options.TIME.name());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Points are added in the sorted order, so a drawn route runs from oldest to newest.
        PolylineOptions route = new PolylineOptions();
        LatLng newest = null;
        // Each pass overwrites newest, so after the loop it holds the last record in sorted order;
        // with an empty log it stays null.
        for (Data parking : getParkings()) {
            DataCollector dataCollector = new DataCollector();
            dataCollector.setData(parking);
            newest = new LatLng(Double.valueOf(dataCollector.getLatitude()), Double.valueOf(dataCollector.getLongitude()));
            googleMap.addMarker(new MarkerOptions().position(newest).title(dataCollector.getStreetAddress()));
            route.add(newest);
        }
        // Called even when there are no points; only the route subclass draws anything.
        showRoute(googleMap, route);

        // With an empty log there is nothing to centre on, so the camera is left where it was.
        if (newest != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newest, ZOOM));
        }
    }

    /**
     * The parkings joined in time order; only the route screen draws it.
     */
    protected void showRoute(GoogleMap googleMap, PolylineOptions route) {
    }

    @Override
    public void onBackPressed() {
        // The map screen is started explicitly after the normal back handling, so leaving this
        // screen lands on MapsActivity.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        startActivity(intent);
        finish();
    }
}
