/*
 * Shows a Street View panorama at a latitude and longitude taken from the launching intent or,
 * after recreation, from the saved instance state, and loads an interstitial ad that appears as
 * soon as it has loaded. The panorama view is created in code and added over the layout, so the
 * activity forwards its lifecycle calls to it. Its own state is kept in a nested bundle under a
 * private key. Once ready, the panorama is moved to the stored location and limited to panning and
 * zooming.
 */
package com.oblerio.whereismycar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;
import com.oblerio.whereismycar.controller.CommonAppLib;

/**
 * Displays Street-View and saves last Street-View location.
 */
public class StreetViewActivity extends AppCompatActivity
        implements OnStreetViewPanoramaReadyCallback {

    /**
     * Key for the nested bundle holding the panorama view's own state, kept apart from the
     * coordinates stored at the top level.
     */
    private static final String STREETVIEW_BUNDLE_KEY  = "StreetViewBundleKey";
    /**
     * Set in onCreate, then read when the panorama becomes ready and when state is saved.
     */
    private LatLng location = null;
    private StreetViewPanorama mStreetViewPanorama;
    private StreetViewPanoramaView mStreetViewPanoramaView;


    /**
     * Sets up Google ads for StreetViewActivity
     */
    private void setupAds() {
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        String adUnitId = getResources().getString(R.string.ad_unit_interid);
        interstitialAd.setAdUnitId(adUnitId);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Show the interstitial as soon as it has loaded.
        interstitialAd.setAdListener(new AdListener() {
            // Because the ad is shown the moment it loads, it appears without any user action, and
            // every onCreate, including a recreation, requests a new one.
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Goes back to previous activity in hierarchy.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Creates Interstitial StreetViewActivity calls setup of ads and initializes StreetView,
     * gathers data from Intent or previous panorama callback to visualise same viewpoint.
     */
    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_street_view);


        setupAds();

        StreetViewPanoramaOptions options = new StreetViewPanoramaOptions();
        if(bundle==null) {
            options.position(location);
        }

        Bundle streetViewBundle = null;

        if (bundle != null) {

            // Bundle.getDouble returns 0.0 for a missing key, so state without coordinates yields
            // position 0,0.
            Double latitude = bundle.getDouble(CommonAppLib.LATITUDE);
            Double longitude= bundle.getDouble(CommonAppLib.LONGITUDE);

            location = new LatLng(latitude,longitude);
            options.position(location);

            // Holds the panorama's own saved state; it is passed to the view's onCreate below.
            streetViewBundle = bundle.getBundle(STREETVIEW_BUNDLE_KEY);
        }else{
            if(getIntent()!=null) {
                Double latitude = getIntent().getExtras().getDouble(CommonAppLib.LATITUDE);
                Double longitude = getIntent().getExtras().getDouble(CommonAppLib.LONGITUDE);

                location = new LatLng(latitude, longitude);
                options.position(location);
            }
        }


        mStreetViewPanoramaView = new StreetViewPanoramaView(this, options);

        // addContentView puts the panorama on top of the inflated layout, filling the window.
        addContentView(mStreetViewPanoramaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The view's onCreate gets only the nested panorama bundle and must run before
        // getStreetViewPanoramaAsync.
        mStreetViewPanoramaView.onCreate(streetViewBundle);
        mStreetViewPanoramaView.getStreetViewPanoramaAsync(this);
    }

    /**
     * Resumes created Panorama View
     */
    @Override
    protected void onResume(){
        // The view is resumed before the activity and paused before it, matching the order used
        // for its other lifecycle calls.
        mStreetViewPanoramaView.onResume();
        super.onResume();
    }

    /**
     * Pauses created Panorama View
     */
    @Override
    protected void onPause(){
        mStreetViewPanoramaView.onPause();
        super.onPause();
    }

    /**
     * Destroys created Panorama View
     */
    @Override
    protected void onDestroy(){
        mStreetViewPanoramaView.onDestroy();
        super.onDestroy() ;
    }

    /**
     * Saves current position of StreetView into gathered bundle information (latitude and Longitude).
     */
    @Override
    public void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putDouble(CommonAppLib.LATITUDE, location.latitude);
        outState.putDouble(CommonAppLib.LONGITUDE, location.longitude);

        // The nested bundle is attached to outState before the view writes into it, so the
        // panorama state is saved under the private key next to the coordinates.
        Bundle streetViewBundle = outState.getBundle(STREETVIEW_BUNDLE_KEY);
        if (streetViewBundle == null){
            streetViewBundle = new Bundle();
            outState.putBundle(STREETVIEW_BUNDLE_KEY,streetViewBundle);
        }
        mStreetViewPanoramaView.onSaveInstanceState(streetViewBundle);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama){

        mStreetViewPanorama =panorama;
        // With no location, the panorama keeps whatever position the options gave it.
        if (location != null){
            mStreetViewPanorama.setPosition(location);
        }

        //make panorama not clickable
        mStreetViewPanorama.setUserNavigationEnabled(false);

        //Making panorama pannable and zoomable, but not clickable to navigate
        mStreetViewPanorama.setPanningGesturesEnabled(true);
        mStreetViewPanorama.setZoomGesturesEnabled(true);

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
