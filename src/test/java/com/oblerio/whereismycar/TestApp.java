/*
 * Shared helpers the Robolectric tests use to start activities, feed them GPS fixes and read the
 * map, the settings file and view texts. startMap grants fine location and resets sound recording
 * before launching the manifest's launcher activity; other screens start through start, which runs
 * the whole setup and then idles the main looper. The two shadows replace MediaPlayer and Geocoder
 * for tests that list them in their config: SoundRecorder notes each started sound and
 * StreetGeocoder answers every lookup with one fixed address. The player and sound lists are
 * static, so they hold only what happened since the last recordSounds call.
 */
package com.oblerio.whereismycar;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.oblerio.whereismycar.controller.DataHandler;
import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.DataTracker;
import com.oblerio.whereismycar.model.Options;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Starts and drives the app for the tests as Android and a user would.
 */
final class TestApp {
    /**
     * Street and town the geocoder shadow returns; tests build their expected address from these.
     */
    static final String STREET = "12 High Street";
    static final String TOWN = "Springfield";

    /**
     * Shadows of every player created since the last recordSounds call, checked by soundsReleased.
     */
    private static final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Resource ids of the sounds started, in start order, filled by SoundRecorder.
     */
    private static final List<Integer> played = new ArrayList<>();

    private TestApp() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants fine location to the application, so the activity finds it granted instead of asking.
     */
    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the launcher activity the manifest names, with the location permission granted. */
    static MapsActivity startMap() {
        grantLocation();
        // Recording is reset before the launch, so sounds played while the map starts are counted.
        recordSounds();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(MapsActivity.class, launch);
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup runs create, start, post-create, resume and visible; a null intent lets
        // Robolectric make a plain one for the class. Idling afterwards lets work posted during
        // start-up run before the test looks.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idleMainLooper();
        return activity;
    }

    /**
     * Asks the map fragment with id map for its map and idles the looper so the callback runs; the
     * result is null if the map was not ready by then. The one-element array lets the anonymous
     * callback hand the map out.
     */
    static GoogleMap map(FragmentActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idleMainLooper();
        return map[0];
    }

    /** A GPS fix a second after the last one, delivered to every GPS listener. */
    static void fix(double latitude, double longitude, float accuracy) {
        // The clock moves on one second first, so each fix has a later time than the last and
        // tasks due in that second run before it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Wall time and elapsed time are both set, which Android asks of a complete Location.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Hands the fix to the GPS listeners, then idles the looper so callbacks they post have
        // run.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Data settings() {
        return DataHandler.readDataFromFile(app(), DataTracker.SETTINGS);
    }

    /**
     * Reads the settings, changes one key and writes the whole map back, so other stored keys keep
     * their values.
     */
    static void saveSetting(Options key, String value) {
        Data data = settings();
        data.getHashMapSettings().put(key.name(), value);
        DataHandler.saveDataToFile(app(), data, DataTracker.SETTINGS);
    }

    /** Lets MediaPlayer.create succeed and records each player the app makes. */
    static void recordSounds() {
        players.clear();
        played.clear();
        // Every data source is reported as a 300 ms sound with no preparation delay, so creating a
        // player from any raw resource succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Keeps each created player's shadow for soundsReleased.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The raw resources of the sounds that were started. */
    static List<Integer> playedSounds() {
        // A copy, so later sounds don't change a list the test holds.
        return new ArrayList<>(played);
    }

    /** Whether every player the app made has been released. */
    static boolean soundsReleased() {
        // Returns true when no player was created at all.
        for (ShadowMediaPlayer player : players) {
            if (player.getState() != ShadowMediaPlayer.State.END) {
                return false;
            }
        }
        return true;
    }

    /** Android's MediaPlayer, noting each sound that is started. */
    @Implements(MediaPlayer.class)
    public static class SoundRecorder extends ShadowMediaPlayer {
        @Override
        @Implementation
        protected void start() {
            super.start();
            // The resource id is noted only after the shadow's own start has run, so a start that
            // throws is not recorded.
            played.add(getSourceResId());
        }
    }

    /** Android's Geocoder as a phone with a geocoding service answers: "street, town, country". */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The single address line joins street, town and country with a comma and space;
            // latitude and longitude are echoed back, and maxResults is ignored.
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, STREET + ", " + TOWN + ", United Kingdom");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }
}
