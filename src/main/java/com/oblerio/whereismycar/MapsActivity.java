/*
 * Runs the main map screen of a parked-car finder. It shows the user's live position, the saved
 * parking spot from a ledger file, a line between them and the distance. It also lets the user
 * park or unpark, share positions, or jump to other screens. Fused location updates requested in
 * onConnected drive onLocationChanged, which works as a small state machine on statusType, with
 * actionType marking a pending park. Most button handlers and lifecycle callbacks just set those
 * two fields or rewrite the saved ledger, and leave the drawing to the next location tick. The
 * ledger and settings are reread from files in initStart, which runs from both onCreate and
 * onResume.
 */
package com.oblerio.whereismycar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.oblerio.whereismycar.broadcaster.Ads;
import com.oblerio.whereismycar.controller.CommonAppLib;
import com.oblerio.whereismycar.controller.DataHandler;
import com.oblerio.whereismycar.controller.LedgerHandler;
import com.oblerio.whereismycar.controller.ShareService;
import com.oblerio.whereismycar.controller.VehicleAppLib;
import com.oblerio.whereismycar.listeners.GeneralListener;
import com.oblerio.whereismycar.model.ActionType;
import com.oblerio.whereismycar.model.CounterType;
import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.DataCollectorSettings;
import com.oblerio.whereismycar.model.DataLedger;
import com.oblerio.whereismycar.model.DataTracker;
import com.oblerio.whereismycar.model.Ledger;
import com.oblerio.whereismycar.model.MapTypes;
import com.oblerio.whereismycar.model.MarkerCircle;
import com.oblerio.whereismycar.model.Options;
import com.oblerio.whereismycar.model.Pin;
import com.oblerio.whereismycar.model.Position;
import com.oblerio.whereismycar.model.StatusType;
import com.oblerio.whereismycar.players.SoundPlayer;

/**
 * Acts as its own map, connection, marker, drawer and fused-location callback, so all these events
 * arrive on this one instance and share its fields.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleMap.OnMarkerClickListener, GoogleApiClient.OnConnectionFailedListener,
        NavigationView.OnNavigationItemSelectedListener, LocationListener {

    /**
     * Shared by updateVehicleToMap, which restyles it for the car, and updateUserToMap, which
     * replaces it with a new object from getMarkerOption. The car marker therefore reuses whatever
     * options object the user marker last left here.
     */
    private MarkerOptions markerOptions = new MarkerOptions();
    private GoogleMap gMap;
    private LocationManager locationManager;

    /**
     * Base camera zoom, kept across recreation through onSaveInstanceState and onCreate. The
     * locate paths use zoom + 2, so 15 becomes 17.
     */
    private Float zoom = 15f;

    private Pin lastParking;
    private int lastParkingTime;

    private CounterType counterType = CounterType.NEUTRAL;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Latest known position. onMapReady seeds it from the network provider and onConnected from
     * the GPS provider, then every fused update replaces it. It stays null until one of these
     * yields a value.
     */
    private android.location.Location lastLocation;
    /**
     * Set from the SHOW_ON_MAP intent extra in checkIfShowOnMapWasPressed.
     */
    private Boolean showOnMap = false;

    /**
     * Saved parking data read from the PARKED file. Its first pin is the car, and isSavedParked on
     * it decides every parked or unparked branch in this class.
     */
    private Ledger ledger;

    /**
     * Built only once fine-location permission is granted or not needed, so it stays null until
     * then; onStop, onResume and onPause test for null before using it.
     */
    private GoogleApiClient googleApiClient;

    private DataHandler dataHandler = new DataHandler();
    private LedgerHandler ledgerHandler = new LedgerHandler();

    private ShareService shareService = new ShareService();

    /**
     * Handles to what is drawn on the map, each removed before being redrawn so only one copy
     * shows. gMap.clear() also wipes the drawings from the map while these handles remain set.
     */
    private Marker parkedMarker = null;
    private Circle parkedMarkerCircle = null;
    private Marker userMarker;
    private Polyline polyline = null;

    private CommonAppLib commonAppLib = new CommonAppLib();
    private VehicleAppLib vehicleAppLib = new VehicleAppLib();
    private DataLedger dataLedger;
    private Context context;

    /**
     * Non-null only while a park is in progress: created on the INIT tick when a PARK action is
     * pending, and set back to null once the vehicle is parked.
     */
    private GeneralListener generalListener;
    private boolean updateLocationStatus;

    /**
     * Decides what the next onLocationChanged tick does. Buttons, lifecycle callbacks and
     * onLocationChanged itself set it as the screen moves from one state to the next.
     */
    private StatusType statusType = StatusType.NONE;
    /**
     * PARK marks a park request that waits for the next INIT tick to start the position search;
     * NONE otherwise.
     */
    private ActionType actionType = ActionType.NONE;

    /**
     * Sets the park button, car button, pin button and label to their parked or unparked look from
     * the saved ledger alone; a pending PARK action is not considered.
     */
    public void updateParkingButton() {
        final ImageButton buttonPosition = (ImageButton) findViewById(R.id.save_current_position);
        final ImageButton buttonHome = (ImageButton) findViewById(R.id.current_home);
        final ImageButton buttonLocation = (ImageButton) findViewById(R.id.current_location);
        final TextView textViewParking = (TextView) findViewById(R.id.textViewParking);
        if (ledgerHandler.isSavedParked(ledger) == true) {
            buttonPosition.setBackground(ContextCompat.getDrawable(context, R.mipmap.greenbutton));
            buttonHome.setImageResource(R.mipmap.bluecar);
            buttonLocation.setImageResource(R.mipmap.pin);
            textViewParking.setText(getString(R.string.tab_parked));
        } else {
            buttonPosition.setBackground(ContextCompat.getDrawable(context, R.mipmap.greybutton));
            buttonHome.setImageResource(R.mipmap.bluecaroff);
            buttonLocation.setImageResource(R.mipmap.pinoff);
            textViewParking.setText(getString(R.string.tab_park));
        }
    }

    private void checkIfShowOnMapWasPressed() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // getBoolean yields false when the extra is absent, so an intent carrying other extras
            // resets showOnMap to false.
            showOnMap = getIntent().getExtras().getBoolean(CommonAppLib.SHOW_ON_MAP);
        }

        if (showOnMap != null) {
            if (showOnMap) {
                statusType = StatusType.UPDATECAR;
                actionType = ActionType.NONE;
            }
        }
    }

    /**
     * Order matters: settings are written before the ledger is read and the views are wired, and
     * the status reset comes last so it overrides anything set during wiring.
     */
    public void initStart() {
        initAppsettings();
        initCommons();

        checkIfShowOnMapWasPressed();
        // This overwrites any statusType chosen by checkIfShowOnMapWasPressed.
        // showOnMapOneTime(true) then resets actionType to NONE, so every pass through initStart
        // drops a pending PARK action.
        statusType = StatusType.INIT;
        showOnMapOneTime(true);
    }

    /**
     * Reads the settings file, fills in defaults on first run and writes the settings back.
     */
    public void initAppsettings() {
        Data data = DataHandler.readDataFromFile(getBaseContext(), DataTracker.SETTINGS);
        DataCollectorSettings dataCollectorSettings = new DataCollectorSettings(data);
        // startedOnce is YES only after this block has run once and been saved. Any other value,
        // including none stored, counts as a first start and turns sound, timer and Bluetooth on
        // with the normal map type.
        if (!Options.YES.name().equalsIgnoreCase(dataCollectorSettings.getStartedOnce())) { // ON first startup
            dataCollectorSettings.setStartedOnce(Options.YES);
            dataCollectorSettings.setSound(Options.ON);
            dataCollectorSettings.setTimer(Options.ON);
            dataCollectorSettings.setBluetoothSetting(Options.ON);
            dataCollectorSettings.setMapType(Options.NORMAL);
        }

        // Written back on every call, even when no default was set.
        DataHandler.saveDataToFile(getBaseContext(), dataCollectorSettings.getData(), DataTracker.SETTINGS);
    }


    /**
     * Reloads the ledger and log data from files and wires every button and the drawer. It runs on
     * each initStart. A view keeps only one click listener, so repeated calls replace the handlers
     * instead of adding more.
     */
    public void initCommons() {
        this.ledger = LedgerHandler.readFromFile(getBaseContext(), VehicleAppLib.PARKED);
        this.dataLedger = DataHandler.readFromFile(getBaseContext(), DataTracker.LOGDATA);

        Button buttonShowTutorial = (Button) findViewById(R.id.show_help);
        buttonShowTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
                startActivity(intent);
                // Each navigation button finishes this activity after starting the next one.
                // Coming back therefore builds a fresh MapsActivity that rereads its state from
                // the files.
                finish();
            }
        });

        ImageButton buttonShowTimer = (ImageButton) findViewById(R.id.buttonparkingtimer);
        buttonShowTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ParkingTimerActivity.class);
                startActivity(intent);
                finish();
            }
        });

        final ImageButton buttonPosition = (ImageButton) findViewById(R.id.save_current_position);
        final ImageButton buttonHome = (ImageButton) findViewById(R.id.current_home);
        final ImageButton buttonLocation = (ImageButton) findViewById(R.id.current_location);
        final TextView textViewParking = (TextView) findViewById(R.id.textViewParking);
        buttonPosition.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Starts a park only when none is pending and none is saved. Any other press
                // unparks, including a second press while the first park is still pending.
                if (!actionType.equals(ActionType.PARK) && (ledgerHandler.isSavedParked(ledger) == false)) {
                    // Settings are reread on each press, so a sound toggle changed on another
                    // screen applies at once.
                    Data data = DataHandler.readDataFromFile(context, DataTracker.SETTINGS);
                    DataCollectorSettings dataCollectorSettings = new DataCollectorSettings(data);
                    if (Options.ON.name().equalsIgnoreCase(dataCollectorSettings.getSound())) {
                        SoundPlayer soundPlayer = new SoundPlayer();
                        buttonLocation.setImageResource(R.mipmap.pin);
                        soundPlayer.playSound(context);
                    }
                    // PARK together with INIT makes the next location tick clear the map and start
                    // the GeneralListener search. The buttons already show parked before any
                    // position is stored.
                    actionType = ActionType.PARK;
                    statusType = StatusType.INIT;
                    buttonHome.setImageResource(R.mipmap.bluecar);
                    buttonLocation.setImageResource(R.mipmap.pin);
                    buttonPosition.setBackground(ContextCompat.getDrawable(context, R.mipmap.greenbutton));
                    textViewParking.setText(getString(R.string.tab_parked));
                    commonAppLib.warningMessage(context);

                } else {
                    // The removal is saved to the PARKED file straight away. The final CLEAR makes
                    // the next tick wipe the map and recentre on the user.
                    vehicleAppLib.removeParkedVehicle(getBaseContext(), ledger);
                    LedgerHandler.saveToFile(context, ledger, VehicleAppLib.PARKED);
                    statusType = StatusType.UPDATELOCATION;
                    buttonPosition.setBackground(ContextCompat.getDrawable(context, R.mipmap.greybutton));
                    buttonHome.setImageResource(R.mipmap.bluecaroff);
                    buttonLocation.setImageResource(R.mipmap.pinoff);
                    textViewParking.setText(getString(R.string.tab_park));
                    clearTextFields();
                    actionType = ActionType.NONE;
                    statusType = StatusType.CLEAR;
                }
            }
        });

        // Brings the buttons in line with the ledger just loaded above.
        updateParkingButton();

        ImageButton buttonCurrentHome = (ImageButton) findViewById(R.id.current_home);
        buttonCurrentHome.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Acts only when a car is saved. It moves the camera to the car at zoom + 2 and
                // redraws now, and UPDATECAR keeps redrawing on later ticks without moving the
                // camera.
                if (ledgerHandler.isSavedParked(ledger) == true) {
                    Pin pin = ledgerHandler.getFirstPin(ledger);
                    LatLng carLatLng = new LatLng(pin.getLatitude(), pin.getLongitude());

                    statusType = StatusType.UPDATECAR;
                    updateCarLocation(carLatLng, true);
                }
            }
        });

        ImageButton buttonCurrentLocation = (ImageButton) findViewById(R.id.current_location);
        buttonCurrentLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets state. From the next tick on, updateUserLocation recentres on each new
                // position at zoom + 2 until another state is set. Ignored while no position is
                // known.
                if (lastLocation != null) {
                    statusType = StatusType.UPDATELOCATION;
                }
            }
        });

        ImageButton buttonStreetView = (ImageButton) findViewById(R.id.buttoncrossarrows);
        buttonStreetView.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
                // Opens street view at the car, or at the user when no car is saved; nothing
                // happens when neither is known.
                showMapImage();
            }
        });

        ImageButton buttonBluetooth = (ImageButton) findViewById(R.id.buttonbluetooth);
        buttonBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BlueToothActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Button showSearch = (Button) findViewById(R.id.show_search);
        showSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
                startActivity(intent);
                finish();
            }
        });

        ImageButton buttonHelp = (ImageButton) findViewById(R.id.buttonhelp);
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
                startActivity(intent);
                finish();
            }
        });

        ImageButton buttonRoute = (ImageButton) findViewById(R.id.buttonroute);
        buttonRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TrackRouteActivity.class);
                startActivity(intent);
                finish();
            }
        });

        ImageButton buttonShare = (ImageButton) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent;
                // Shares both positions when a car and a user position exist, and only the user's
                // geocoded address when just the user position exists. Nothing is shared when no
                // user position is known.
                Pin parkedPin = ledgerHandler.getFirstPin(ledger);
                if (parkedPin != null && lastLocation != null) {
                    if (parkedPin.getName() == null) {
                        // Fills a missing name on the ledger's own pin object; the change is not
                        // written to the file here.
                        parkedPin.setName("User location name not found");
                    }
                    sendIntent = shareService.shareAll("Share user location", "Car location", parkedPin.getName(), lastLocation.getLatitude(), lastLocation.getLongitude(), parkedPin.getLatitude(), parkedPin.getLongitude());
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                } else if (lastLocation != null) {
                    String address = commonAppLib.getAddressFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), context);
                    sendIntent = shareService.sharePin(address, lastLocation.getLatitude(), lastLocation.getLongitude(), "Share User location");
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
            }
        });

        ImageButton maphistory = (ImageButton) findViewById(R.id.maphistory);
        maphistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TrackActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The toolbar becomes the action bar and the toggle links it to the drawer; syncState sets
        // the icon to match the drawer's current state.
        DrawerLayout navDrawLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        navDrawLayout.bringToFront();
        setSupportActionBar(toolbar);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, navDrawLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        navDrawLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground starts the state machine over, so the first tick clears
        // the map and recentres.
        statusType = StatusType.INIT;
    }

    @Override
    protected void onStop() {
        // Disconnects so no updates arrive while hidden; onResume reconnects, and onConnected then
        // requests updates again.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onConnected is only delivered after a new connection. A client still connected after a
        // pause without a stop gets its fused updates, removed in onPause, requested again here.
        if (googleApiClient != null && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        } else if (googleApiClient != null) {
            onConnected(null);
        }

        // Rereads the ledger so changes saved by other screens appear, then resets the state
        // fields.
        initStart();
        // lastLocation is only set in onMapReady, onConnected or onLocationChanged, all after gMap
        // exists, so the map is ready here. A latitude of exactly 0 is treated as no usable
        // position. Otherwise the car, the user and the line are drawn at once instead of waiting
        // for the first tick.
        if (lastLocation != null && lastLocation.getLatitude() != 0) {
            LatLng userLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            updateCar(userLatLng);
        }
    }

    /**
     * Registers this activity for connection results and the fused location API, then connects at
     * once; onConnected follows asynchronously. Both callers check location permission first on
     * API 23 and up.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate to restore the camera zoom after recreation.
        savedInstanceState.putFloat(CommonAppLib.ZOOMER, zoom);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops fused updates while paused; onResume starts them again through onConnected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Offers to open the system location settings while GPS is off; No just closes the dialog. The
     * dialog is not cancelable, so the user must pick one of the two buttons.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.gps_status_information))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Lifts all StrictMode thread checks for the UI thread, where this activity reads and
        // writes its files and looks up addresses.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady, so gMap is null until then; initStart below runs
        // before that.
        mapFragment.getMapAsync(this);

        context = getBaseContext();

        locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        // Only the GPS provider is checked, and the dialog shows each time the activity is created
        // with it off.
        if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }

        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
            // Falls back to the current zoom, 15 unless changed, when the key is absent.
            zoom = savedInstanceState.getFloat(CommonAppLib.ZOOMER, zoom);
        }

        AdView adView = (AdView) findViewById(R.id.ad_viewa);

        Ads ads = new Ads(this, adView);
        ads.checkForConsent();

        // Wires the views now; onResume, which follows in the lifecycle, runs initStart again.
        initStart();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Redraws the car marker and circle and refreshes the distance text. It also geocodes the car
     * position into the in-memory pin's name, which becomes the marker's title, and onMarkerClick
     * later passes that title to searchPin.
     */
    private void updateVehicleToMap(LatLng carLatLng) {
        // Setting the position for " PARKED "
        if (parkedMarker != null) {
            parkedMarker.remove();
        }
        if (parkedMarkerCircle != null) {
            parkedMarkerCircle.remove();
        }

        if (ledgerHandler.isSavedParked(ledger) == true) {
            Pin pin = ledgerHandler.getFirstPin(ledger);
            String address = commonAppLib.getAddressFromLocation(carLatLng.latitude, carLatLng.longitude, context);
            pin.setName(address);
            markerOptions.position(carLatLng)
                    .title(pin.getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.smallbluecar))
                    .draggable(false)
                    .visible(true);
            parkedMarker = gMap.addMarker(markerOptions);
            parkedMarker.showInfoWindow();

            drawCircleMarker(pin.getLatitude(), pin.getLongitude());

            MarkerCircle markerCircle = new MarkerCircle();
            markerCircle.setCircle(parkedMarkerCircle);
            markerCircle.setMarker(parkedMarker);
            // One entry is appended to the ledger's list on every redraw.
            ledger.getLedgerMarkerCircles().add(markerCircle);

            // Distance from lastLocation to the car as computed by calculateDistance, shown in the
            // locale's units.
            updateDistanceText(commonAppLib.calculateDistance(lastLocation, ledger));
        }
    }

    /**
     * Clears only the distance label.
     */
    private void clearTextFields() {
        TextView distanceTextView = (TextView) findViewById(R.id.distance_to_car);
        distanceTextView.setText("");
    }

    private void drawCircleMarker(double latitude, double longitude) {

        LatLng centerMarker = new LatLng(latitude, longitude);
        // The radius of 10 is in metres, per CircleOptions, and the circle is centred on the same
        // first pin the marker uses.
        CircleOptions circleOptions = new CircleOptions()
                .center(centerMarker)
                .radius(10)
                .strokeColor(ContextCompat.getColor(context, R.color.whiteish))
                .fillColor(ContextCompat.getColor(context, R.color.pinkish));

        // Replaces the handle without removing any earlier circle; updateVehicleToMap removes that
        // before calling.
        parkedMarkerCircle = gMap.addCircle(circleOptions);
    }


    @Override
    public void onBackPressed() {
        DrawerLayout navDrawLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A first back press closes an open drawer. Only a press with the drawer closed leaves,
        // and it also finishes the activity.
        if (navDrawLayout.isDrawerOpen(GravityCompat.START)) {
            navDrawLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Each item opens its screen and finishes this one, and the call to super still follows
        // for every id.
        if (id == R.id.settings) {
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
            finish();
        }

        if (id == R.id.tutorial) {
            startActivity(new Intent(getApplicationContext(), TutorialActivity.class));
            finish();
        }

        if (id == R.id.gdpr_settings) {
            startActivity(new Intent(getApplicationContext(), GDPRSettingActivity.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateDistanceText(double distance) {
        TextView distanceTextView = (TextView) findViewById(R.id.distance_to_car);
        // Rounds to a whole number before locale formatting, so 123.6 becomes 124, then joins the
        // first two returned strings.
        String[] measurements = commonAppLib.getLocaleMeasurements(commonAppLib.getCurrentLocale(getBaseContext()), (int) Math.round(distance));
        distanceTextView.setText(measurements[0] + measurements[1]);
    }

    /**
     * Overload for status text such as the initializing and parking messages.
     */
    private void updateDistanceText(String distanceText) {
        TextView distanceTextView = (TextView) findViewById(R.id.distance_to_car);
        distanceTextView.setText(distanceText);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;

        // Setting a click event handler for the markers
        gMap.setOnMarkerClickListener(this);

        Data data = DataHandler.readDataFromFile(getBaseContext(), DataTracker.SETTINGS);
        DataCollectorSettings dataSettings = new DataCollectorSettings(data);
        String mapType = dataSettings.getMapType();

        if (mapType != null) {
            MapTypes mapTypes = MapTypes.valueOf(mapType);
            // The stored MapTypes entry's value is offset by one before being handed to the map;
            // the normal type is used only when nothing is stored.
            gMap.setMapType(mapTypes.getMapType() + 1);
        } else {
            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        // Below API 23 location permission is granted at install, so the client is built without a
        // runtime check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                buildGoogleApiClient();
                gMap.setMyLocationEnabled(true);

                // Gives a quick starting position from the network provider until fused updates
                // arrive.
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (lastLocation != null) {
                    LatLng lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, zoom));
                }

            } else {
                // Without permission the client is built later, in onRequestPermissionsResult.
                checkLocationPermission();
            }
        } else {
            buildGoogleApiClient();
            gMap.setMyLocationEnabled(true);
        }

        if (gMap != null && ledger != null && ledgerHandler != null && ledgerHandler.isSavedParked(ledger) == true) {
            LatLng carLatLng = ledgerHandler.getLatLngFromFirstPin(ledger);

            // Comes after the animation above, so a saved car takes the camera instead of the last
            // network position.
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(carLatLng, zoom));
        }

        if (gMap != null) {
            // Remove Google Maps directions and other marker buttons
            gMap.getUiSettings().setMyLocationButtonEnabled(false);
            gMap.getUiSettings().setMapToolbarEnabled(false);
            gMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    /**
     * Asks for fine location, first showing an explanation when the system says one is due; the
     * answer returns in onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                new android.app.AlertDialog.Builder(this)
                        .setTitle(getString(R.string.local_permission_needed))
                        .setMessage(getString(R.string.this_app_needs_location_permission))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(MapsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,
                    this);
        }

        if (gMap != null) {
            gMap.setMyLocationEnabled(true);
        }

        // Replaces the network position from onMapReady with the GPS provider's last position,
        // which may be null. The camera then pans there and keeps its zoom.
        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Stays on screen until a location tick replaces it.
        updateDistanceText(getString(R.string.initializing));
        if (lastLocation != null) {
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            gMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * gMap.clear() removes every marker, circle and line, then the camera recentres on the user at
     * the base zoom.
     */
    private void clearStatusValuesAndMoveCamera(LatLng userLatLng) {
        clearTextFields();
        if (gMap != null) {
            gMap.clear();
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, zoom));
        }
    }

    /**
     * Removes the previous user marker and adds a new one built by getMarkerOption. The new
     * options object also replaces the shared markerOptions field.
     */
    private void updateUserToMap(LatLng userLatLng) {
        if (userMarker != null) {
            userMarker.remove();
        }

        markerOptions = commonAppLib.getMarkerOption(getString(R.string.vehicle), userLatLng);
        userMarker = gMap.addMarker(markerOptions);
    }

    /**
     * The line runs from the user to the first pin. With no saved car, the old line is removed and
     * no new one is drawn.
     */
    private void updateLineToVehicle(LatLng userLatLng) {
        if (polyline != null) {
            polyline.remove();
        }

        if (ledgerHandler.isSavedParked(ledger) == true) {
            LatLng carLatLng = ledgerHandler.getLatLngFromFirstPin(ledger);
            PolylineOptions polylineOptions = new PolylineOptions()
                    .add(userLatLng, carLatLng)
                    .color(Color.BLUE);
            polyline = gMap.addPolyline(polylineOptions);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        LatLng userLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

        switch (statusType) {
            // A run without a park: tick one (INIT) clears, recentres and sets NONE. Tick two
            // clears the text and sets UPDATECAR. From tick three on, the car, user and line are
            // redrawn.
            case NONE:
                clearTextFields();
                statusType = StatusType.UPDATECAR;
                return;
            case CLEAR:
                clearStatusValuesAndMoveCamera(userLatLng);
                statusType = StatusType.UPDATECAR;
                return;
            case INIT:
                clearStatusValuesAndMoveCamera(userLatLng);
                updateDistanceText(getString(R.string.initializing));

                // With a park pending, the GeneralListener is created once here.
                // GETPOSITIONANDPARK then keeps later ticks in the parking block until the
                // listener stops trying.
                if (actionType == ActionType.PARK) {
                    generalListener = new GeneralListener(context, 100L, 1.0F, 5000);
                    generalListener.init();
                    statusType = StatusType.GETPOSITIONANDPARK;
                } else {
                    statusType = StatusType.NONE;
                }
                break;
            case GETPOSITIONANDPARK:
                break;
            case UPDATECAR:
                updateCar(userLatLng);
                return;
            case UPDATELOCATION:
                updateUserLocation(userLatLng, true);
                return;
            default:
                return;
        }

        // Show the accuracy while the parking fix is pending, then park once it has finished
        if (generalListener == null || generalListener.isTrying() == true) {
            if (generalListener != null && generalListener.isUpdated()) {
                Position position = generalListener.getPosition();
                if (position != null) {
                    float accuracyLocation = position.getAccuracy();
                    long accuracy = Math.round(accuracyLocation);
                    String parking = "Parking.." + accuracy;
                    updateDistanceText(parking);
                }
            }
        } else if (generalListener != null && generalListener.isTrying() == false) {
            Position position = generalListener.getPosition();
            if (position != null) {
                // Parks at the listener's position when it has one, else at the fused position
                // that triggered this tick.
                vehicleAppLib.parkVehicle(ledger, getBaseContext(), position);
                LatLng newUserLatLng = new LatLng(position.getLatitude(), position.getLongitude());
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newUserLatLng, zoom));
            } else {
                vehicleAppLib.parkVehicle(ledger, getBaseContext(), lastLocation);
                LatLng alternativeUserLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(alternativeUserLatLng, zoom));
            }

            // Clearing the listener and moving to UPDATECAR ends the park; later ticks draw the
            // car from the saved ledger.
            generalListener = null;
            statusType = StatusType.UPDATECAR;
        }
    }

    /**
     * Moves the camera at zoom + 2 only when asked, and always clears the distance text, which
     * updateVehicleToMap refills when a car is saved.
     */
    private void updateCameraByLocationStatus(LatLng latLng, boolean isMoveCamera) {
        if (isMoveCamera == true) {
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom + 2));
        }
        clearTextFields();
    }

    /**
     * The camera goes to the car, not to userLatLng, which is used only for the user marker and
     * the line.
     */
    private void updateCarLocation(LatLng userLatLng, boolean isMoveCamera) {

        if (ledgerHandler.isSavedParked(ledger) == true) {
            LatLng latLng = ledgerHandler.getLatLngFromFirstPin(ledger);
            updateCameraByLocationStatus(latLng, isMoveCamera);
            updateCar(userLatLng);
        }
    }

    /**
     * Draws nothing when no car is saved, leaving the map as it is.
     */
    private void updateCar(LatLng userLatLng) {
        if (ledgerHandler.isSavedParked(ledger) == true) {
            LatLng carLatLng = ledgerHandler.getLatLngFromFirstPin(ledger);
            updateVehicleToMap(carLatLng);
            updateUserToMap(userLatLng);
            updateLineToVehicle(userLatLng);
        }
    }

    /**
     * Unlike updateCar, this recentres and draws the user marker even when no car is saved; the
     * car is then added on top when one exists.
     */
    private void updateUserLocation(LatLng userLatLng, boolean isMoveCamera) {

        updateCameraByLocationStatus(userLatLng, isMoveCamera);

        updateUserToMap(userLatLng);
        updateLineToVehicle(userLatLng);
        if (ledgerHandler.isSavedParked(ledger) == true) {
            LatLng carLatLng = ledgerHandler.getLatLngFromFirstPin(ledger);
            updateVehicleToMap(carLatLng);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the location request code is handled; other codes do nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        // A client built earlier is kept, so a repeated grant does not build a
                        // second one.
                        if (googleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        // The request is only made from onMapReady, after gMap is set.
                        gMap.setMyLocationEnabled(true);
                    }

                } else {
                    // A denial only shows a toast, and location services stay off until permission
                    // is later granted.
                    Toast.makeText(this, getString(R.string.local_permission_needed), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (ledgerHandler.searchPin(marker.getTitle(), ledger)) { // pin already added

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            marker.showInfoWindow();

            builder.setTitle(getString(R.string.remove_parking) + marker.getTitle());
            builder.setIcon(R.drawable.icon);

            // Captured when the dialog opens, so Share uses the first pin as it was at that
            // moment.
            final Pin pin = ledgerHandler.getFirstPin(ledger);
            builder.setMessage(getString(R.string.do_you_want_confirm_this_action))
                    .setPositiveButton(getString(R.string.remove), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The pin is removed and saved, then the PARKED ledger is cleared.
                            // Setting INIT, with no PARK action pending, means the next location
                            // tick recentres the camera on the now-empty map.
                            ledgerHandler.removePin(marker.getTitle(), ledger);

                            LedgerHandler.saveToFile(getBaseContext(), ledger, VehicleAppLib.PARKED);
                            statusType = StatusType.INIT;
                            actionType = ActionType.NONE;
                            LedgerHandler.clearLedger(context, VehicleAppLib.PARKED);
                            updateParkingButton();
                            gMap.clear();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("Share", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent sendIntent = null;
                    if (pin != null) {
                        // Shares only the car's stored name and coordinates, not the user's
                        // position.
                        sendIntent = shareService.sharePin(pin.getName(), pin.getLatitude(), pin.getLongitude(), "Share Bluetooth position");
                    }
                    if (sendIntent != null) {
                        startActivity(Intent.createChooser(sendIntent, "Share via"));
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        return false;
    }

    /**
     * Prefers the saved car's position, falls back to the user's last position, and does nothing
     * when neither exists. It returns false in every case.
     */
    public boolean showMapImage() {
        Intent intent = new Intent(context, StreetViewActivity.class);
        if (ledger != null && ledgerHandler != null && ledgerHandler.isSavedParked(ledger) == true) {
            LatLng carLatLng = ledgerHandler.getLatLngFromFirstPin(ledger);
            intent.putExtra(CommonAppLib.LATITUDE, carLatLng.latitude);
            intent.putExtra(CommonAppLib.LONGITUDE, carLatLng.longitude);
            startActivity(intent);
            finish();
        } else if (lastLocation != null) {
            intent.putExtra(CommonAppLib.LATITUDE, lastLocation.getLatitude());
            intent.putExtra(CommonAppLib.LONGITUDE, lastLocation.getLongitude());
            startActivity(intent);
            finish();
        }

        return false;
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        DrawerLayout navDrawLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navDrawLayout.closeDrawer(GravityCompat.START);

        int id = item.getItemId();

        switch (id) {
            case R.id.nav_share:
                // A placeholder intent at 0.0, 0.0 with a could-not-be-located message is built
                // first, so the chooser always gets an intent. The car's pin replaces it, or
                // failing that the user's geocoded position.
                Intent sendIntent = shareService.sharePin(getString(R.string.position_could_not_be_located), 0.0, 0.0, getString(R.string.share_vehicle_location));
                Pin parkedPin = ledgerHandler.getFirstPin(ledger);
                if (parkedPin != null) {
                    sendIntent = shareService.sharePin(parkedPin.getName(), parkedPin.getLatitude(), parkedPin.getLongitude(), getString(R.string.share_vehicle_location));
                } else if (lastLocation != null) {
                    String address = commonAppLib.getAddressFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), context);
                    sendIntent = shareService.sharePin(address, lastLocation.getLatitude(), lastLocation.getLongitude(), getString(R.string.share_vehicle_location));
                }
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
                break;
            case R.id.nav_share_current_position:
                // Same fallback, but only the user's position can replace the placeholder.
                sendIntent = shareService.sharePin(getString(R.string.position_could_not_be_located), 0.0, 0.0, getString(R.string.share_user_location));
                if (lastLocation != null) {
                    String address = commonAppLib.getAddressFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), context);
                    sendIntent = shareService.sharePin(address, lastLocation.getLatitude(), lastLocation.getLongitude(), getString(R.string.share_user_location));
                }
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
                break;
            case R.id.nav_share_all:
                // Shares both positions when both are known, else the user's alone, else the
                // placeholder.
                sendIntent = shareService.sharePin(getString(R.string.position_could_not_be_located), 0.0, 0.0, getString(R.string.share_vehicle_location));
                Pin parkedPin1 = ledgerHandler.getFirstPin(ledger);
                if (parkedPin1 != null && lastLocation != null) {
                    sendIntent = shareService.shareAll(getString(R.string.share_user_location), getString(R.string.share_vehicle_location), parkedPin1.getName(), lastLocation.getLatitude(), lastLocation.getLongitude(), parkedPin1.getLatitude(), parkedPin1.getLongitude());
                } else if (lastLocation != null) {
                    String address = commonAppLib.getAddressFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), context);
                    sendIntent = shareService.sharePin(address, lastLocation.getLatitude(), lastLocation.getLongitude(), getString(R.string.share_user_location));
                }
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
                break;
            case R.id.nav_bluetooth:
                Intent intent2 = new Intent(getApplicationContext(), BlueToothActivity.class);
                startActivity(intent2);
                finish();
                break;
            case R.id.nav_timer:
                Intent intent3 = new Intent(getApplicationContext(), ParkingTimerActivity.class);
                startActivity(intent3);
                finish();
                break;
            case R.id.log_history_list:
                Intent intent4 = new Intent(getApplicationContext(), HistoryActivity.class);
                startActivity(intent4);
                finish();
                break;
            case R.id.log_history:
                Intent intent5 = new Intent(getApplicationContext(), TrackActivity.class);
                startActivity(intent5);
                finish();
                break;
            case R.id.log_route:
                Intent intent6 = new Intent(getApplicationContext(), TrackRouteActivity.class);
                startActivity(intent6);
                finish();
                break;
            case R.id.support:
                // Shows the terms text; OK only dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.where_is))
                        .setMessage(getString(R.string.terms))
                        .setIcon(R.mipmap.bluecar)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create()
                        .show();
        }

        return true;
    }

    private Boolean isShowOnMap() {
        return showOnMap;
    }

    public void setShowOnMap(boolean showOnMap) {
        this.showOnMap = showOnMap;
    }

    /**
     * Only true resets both fields, so the next tick starts over with no park pending; false does
     * nothing.
     */
    public void showOnMapOneTime(boolean value) {
        if (value == true) {
            statusType = StatusType.INIT;
            actionType = ActionType.NONE;
        }
    }

    public Boolean getShowOnMap(boolean showOnMap) {
        return showOnMap;
    }
}
