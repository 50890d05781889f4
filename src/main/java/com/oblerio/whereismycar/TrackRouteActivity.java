package com.oblerio.whereismycar;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Shows the logged parkings on a map, joined in time order by a line.
 */
public class TrackRouteActivity extends TrackActivity {

    @Override
    protected void showRoute(GoogleMap googleMap, PolylineOptions route) {
        googleMap.addPolyline(route.color(Color.BLUE));
    }
}
