/*
 * Collects location fixes from the network and GPS providers for a fixed window and keeps the most
 * accurate one in a single Position. init registers this listener with both providers when
 * fine-location permission is granted, then schedules disconnecting, which unregisters it and
 * clears the trying flag. onLocationChanged feeds each fix that reports an accuracy into the
 * shared Position. Callers poll isTrying and isUpdated, then read getPosition, which resets the
 * updated flag. setTries only lengthens the window if it is called before init.
 */
package com.oblerio.whereismycar.listeners;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.oblerio.whereismycar.model.Position;

public class GeneralListener implements LocationListener {
    private LocationManager locationManager;
    /**
     * Set by the first fix that has an accuracy and never cleared, so a later init keeps comparing
     * against the best fix of earlier runs.
     */
    private boolean accuracyFound;
    private Position position = new Position();
    private Context context;
    private long interval;
    private float distance;
    /**
     * Becomes true only when a fix beats the stored accuracy; the first accepted fix leaves it
     * false.
     */
    private boolean updated;
    private int tries = 1;
    private int endListener;
    private boolean trying;

    public boolean isUpdated() {
        return updated;
    }

    public Position getPosition() {
        // Clearing here reports each improvement once; the Position returned is the same instance
        // that later fixes keep changing.
        updated = false;
        return position;
    }

    private GeneralListener() {
    }

    public GeneralListener(Context context, long interval, float distance,int endListener) {
        this.context = context;
        this.interval = interval;
        this.distance = distance;
        this.endListener = endListener;
    }

    public boolean isTrying(){
        return trying;
    }

    public void init() {
        // init must run on a thread with a Looper, because the Handler below posts to the calling
        // thread.
        trying = true;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without the permission no updates are requested, but the disconnect is still scheduled,
        // so trying still turns false after the delay.
        if (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, distance, this);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, distance, this);
        }
        // The delay is endListener * tries milliseconds, e.g. 10000 with 3 tries gives 30 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnecting();
            }
        }, endListener * tries);
    }

    private void disconnecting() {
        // One call removes this listener from both providers, since both were registered with the
        // same instance.
        locationManager.removeUpdates(this);
        trying = false;
        Log.d("disconnect", "disconnecting from GPS");
    }

    public void setTries(int tries) {
        this.tries = tries;
    }

    private void firstAccuracyOnLocationHelper(Location location) {
        accuracyFound = true;
        position.setLatitude(location.getLatitude());
        position.setLongitude(location.getLongitude());
        position.setAccuracy(location.getAccuracy());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes without an accuracy value are dropped entirely.
        if (location.hasAccuracy()) {
            Log.d("Got accuracy", ": " + location.getAccuracy());
            if (!accuracyFound) {
                firstAccuracyOnLocationHelper(location);
            } else {
                double currentAccuracy = location.getAccuracy();
                // A lower accuracy value means a smaller radius, so it is better. For example, a
                // stored 25 followed by a fix with 12 replaces the position and sets updated,
                // while a later 30 is ignored. An equal value never replaces.
                if (position.getAccuracy() > currentAccuracy) {
                    position.setAccuracy(location.getAccuracy());
                    position.setLongitude(location.getLongitude());
                    position.setLatitude(location.getLatitude());
                    updated = true;
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
