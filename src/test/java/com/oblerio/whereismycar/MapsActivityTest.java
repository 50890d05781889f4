/*
 * Robolectric tests of the main map screen, driven through TestApp. Each test starts the activity,
 * feeds it simulated GPS fixes or clicks its buttons, drawer items and toolbar menu, then checks
 * the stored parking ledger, the logged data, the map's markers, circles, polylines and camera,
 * the status texts and the activities or share intents it starts. The class config swaps in
 * TestApp's Geocoder and MediaPlayer shadows, so every reverse lookup gives the same street and
 * town and every started sound is recorded. A car is either parked through park() or written to
 * the ledger file before the activity starts, and shared text is read back from the chooser
 * intent.
 */
package com.oblerio.whereismycar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.oblerio.whereismycar.controller.DataHandler;
import com.oblerio.whereismycar.controller.LedgerHandler;
import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.DataTracker;
import com.oblerio.whereismycar.model.Ledger;
import com.oblerio.whereismycar.model.Options;
import com.oblerio.whereismycar.model.Pin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestApp.StreetGeocoder.class, TestApp.SoundRecorder.class})
public class MapsActivityTest {
    // Where park() starts its run of fixes; each later fix moves north by 0.0001 degrees, so the
    // nine fixes span 51.5 to 51.5008.
    private static final double CAR_LATITUDE = 51.5;
    private static final double CAR_LONGITUDE = -0.12;
    // The exact text the tests expect the app to build from the geocoder's single address line:
    // street and town joined by a comma and two spaces, with the country dropped. It is used both
    // as the car marker's title and as the logged street address.
    private static final String ADDRESS = TestApp.STREET + ",  " + TestApp.TOWN;

    /** Presses park, then walks on with fixes until the GeneralListener has ended and the car is drawn. */
    static MapsActivity park() {
        // startMap grants the location permission and resets sound recording before the launch, so
        // this form always parks on a fresh activity.
        return park(TestApp.startMap());
    }

    // Works on any started map activity, so a test that built its own activity through a
    // controller can park on it too.
    private static MapsActivity park(MapsActivity activity) {
        activity.findViewById(R.id.save_current_position).performClick();
        // Fixes arrive one simulated second apart at latitudes 51.5 to 51.5008, with accuracy
        // improving from 20 down to 12 metres; the nine fixes are expected to be enough for the
        // app to settle on a position and save it.
        for (int i = 0; i < 9; i++) {
            TestApp.fix(CAR_LATITUDE + i * 0.0001, CAR_LONGITUDE, 20 - i);
        }
        return activity;
    }

    // Returns the first marker whose title equals the given one, or null when none does; calling
    // equals on the given title keeps a marker with a null title from throwing.
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    // Reads the ledger from the PARKED file, where the app keeps the parking pin; savePin writes
    // the same file.
    private static Ledger parked(Context context) {
        return LedgerHandler.readFromFile(context, "PARKED");
    }

    // Idles the main looper so a posted start takes place, then pops the next started activity and
    // requires it to be a chooser wrapping an ACTION_SEND intent, returning that intent's text.
    // Each call consumes one started activity, so calls must follow the shares one for one and in
    // order.
    private static String sharedText(MapsActivity activity) {
        idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    // Replaces whatever the PARKED file held with a ledger of one pin at this name and position;
    // tests call it before starting the map so the activity starts with a car already parked.
    private static void savePin(Context context, String name, double latitude, double longitude) {
        Pin pin = new Pin();
        pin.setName(name);
        pin.setLatitude(latitude);
        pin.setLongitude(longitude);
        Ledger ledger = new Ledger();
        ledger.getLedgerPin().add(pin);
        LedgerHandler.saveToFile(context, ledger, "PARKED");
    }

    @Test
    public void parkByButtonSavesThePinLogsTheAddressAndDrawsTheCar() {
        MapsActivity activity = park();

        Ledger parked = parked(activity);
        assertEquals(1, parked.getLedgerPin().size());
        // The saved latitude must lie within 0.00015 of the sixth fix, 51.5005, that is between
        // 51.50035 and 51.50065, so only the fifth to seventh fixes (51.5004, 51.5005, 51.5006)
        // pass.
        assertEquals(CAR_LATITUDE + 5 * 0.0001, parked.getLedgerPin().get(0).getLatitude(), 0.00015);
        List<Data> log = DataHandler.readFromFile(activity, DataTracker.LOGDATA).getDataLedger();
        // One parking must produce exactly one log entry.
        assertEquals(1, log.size());
        assertEquals(ADDRESS, log.get(0).getHashMapSettings().get(Options.STREETADDRESS.name()));
        // Date must be year/month/day with slashes and time hours:minutes:seconds, both
        // zero-padded.
        assertTrue(log.get(0).getHashMapSettings().get(Options.DATE.name()).matches("\\d{4}/\\d\\d/\\d\\d"));
        assertTrue(log.get(0).getHashMapSettings().get(Options.TIME.name()).matches("\\d\\d:\\d\\d:\\d\\d"));

        GoogleMap map = TestApp.map(activity);
        assertNotNull(marker(map, ADDRESS));
        assertNotNull(marker(map, activity.getString(R.string.vehicle)));
        // Beside the address and vehicle markers, exactly one circle and one polyline are
        // expected.
        assertEquals(1, map.getCircles().size());
        assertEquals(1, map.getPolylines().size());
        // The distance must be a whole number of metres with no leading zero followed by M, so a
        // distance of zero fails.
        assertTrue(TestApp.text(activity, R.id.distance_to_car).matches("[1-9]\\d*M"));
        assertEquals("parked", TestApp.text(activity, R.id.textViewParking));
        // Exactly one sound, the park resource, must have been started.
        assertEquals(Arrays.asList(R.raw.park), TestApp.playedSounds());
        // Moving the clock a second lets the 300 ms sound set up by recordSounds run to its end
        // before every player is checked as released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TestApp.soundsReleased());
    }

    @Test
    public void parkingWorksAfterTheMapWasPausedAndResumed() {
        // The activity is built by hand instead of through startMap so the test keeps the
        // controller and can drive the lifecycle; recordSounds is not called here.
        TestApp.grantLocation();
        Intent launch = TestApp.app().getPackageManager().getLaunchIntentForPackage(TestApp.app().getPackageName());
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, launch).setup();
        idleMainLooper();
        // The share chooser over the map pauses it without stopping it.
        controller.pause().resume();
        idleMainLooper();

        // Parking on the paused and resumed activity must still save exactly one pin.
        assertEquals(1, parked(park(controller.get())).getLedgerPin().size());
    }

    @Test
    public void pinsWithoutANameAreSkippedWhenPinsAreLookedUpOrRemoved() {
        // Uses LedgerHandler directly with no activity. The pin added by addPinCurrent carries no
        // name, so both lookups and the removal by name must step over it instead of failing on
        // its null name.
        LedgerHandler ledgerHandler = new LedgerHandler();
        Ledger ledger = new Ledger();
        Pin named = new Pin();
        named.setName(ADDRESS);
        ledger.getLedgerPin().add(named);
        ledgerHandler.addPinCurrent(CAR_LATITUDE, CAR_LONGITUDE, ledger);

        // Both lookups must return the very pin object that was added.
        assertSame(named, ledgerHandler.findPin(ADDRESS, ledger));
        assertSame(named, ledgerHandler.searchPinByName(ADDRESS, ledger));
        // Removing by name must leave only the nameless pin in the ledger.
        ledgerHandler.removePin(ADDRESS, ledger);
        assertEquals(1, ledger.getLedgerPin().size());
        assertNull(ledger.getLedgerPin().get(0).getName());
    }

    @Test
    public void secondPressRemovesTheParking() {
        MapsActivity activity = park();

        // A second click on the same button while parked must undo the parking rather than save
        // again.
        activity.findViewById(R.id.save_current_position).performClick();

        assertTrue(parked(activity).getLedgerPin().isEmpty());
        assertEquals("not parked", TestApp.text(activity, R.id.textViewParking));
    }

    @Test
    public void removeInTheCarMarkersDialogRemovesTheParking() {
        MapsActivity activity = park();
        GoogleMap map = TestApp.map(activity);

        // Clicking the car's marker opens its dialog, whose positive button removes the parking.
        map.clickMarker(marker(map, ADDRESS));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Eight more fixes at 5 m accuracy follow before the checks, so the marker check sees the
        // map after further location updates, not only right after the click.
        for (int i = 0; i < 8; i++) {
            TestApp.fix(CAR_LATITUDE + i * 0.0001, CAR_LONGITUDE, 5);
        }

        assertTrue(parked(activity).getLedgerPin().isEmpty());
        assertNull(marker(map, ADDRESS));
        assertEquals("not parked", TestApp.text(activity, R.id.textViewParking));
    }

    @Test
    public void showCarMovesTheCameraToTheCarAndDrawsIt() {
        savePin(TestApp.app(), ADDRESS, CAR_LATITUDE, CAR_LONGITUDE);
        MapsActivity activity = TestApp.startMap();
        GoogleMap map = TestApp.map(activity);
        // Moving the camera away first, to 0,0 at zoom 3, means the camera checks below can only
        // pass if the button moved it.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3f));

        activity.findViewById(R.id.current_home).performClick();

        assertEquals(CAR_LATITUDE, map.getCameraPosition().target.latitude, 1e-9);
        // The zoom must be exactly 17.
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
        assertNotNull(marker(map, ADDRESS));
        assertNotNull(marker(map, activity.getString(R.string.vehicle)));
        assertEquals(1, map.getPolylines().size());
    }

    @Test
    public void showCarWithNothingParkedDoesNothing() {
        MapsActivity activity = TestApp.startMap();
        GoogleMap map = TestApp.map(activity);

        activity.findViewById(R.id.current_home).performClick();

        // With an empty ledger no marker may appear and the camera latitude must stay at 0.
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(0, map.getCameraPosition().target.latitude, 0);
    }

    @Test
    public void showMeFollowsTheUserOnTheNextFix() {
        MapsActivity activity = TestApp.startMap();
        GoogleMap map = TestApp.map(activity);
        // A first fix before the click gives the activity a known position.
        TestApp.fix(48.85, 2.35, 5);

        activity.findViewById(R.id.current_location).performClick();
        TestApp.fix(48.86, 2.35, 5);

        // The camera must be on the second fix, 48.86, not the first, so the button must make the
        // map follow fixes that come after the click.
        assertEquals(48.86, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
        // The vehicle-titled marker is expected here even with nothing parked.
        assertNotNull(marker(map, activity.getString(R.string.vehicle)));
    }

    @Test
    public void shareButtonAndMarkerDialogShareTheCarAndTheUser() {
        MapsActivity activity = park();

        activity.findViewById(R.id.buttonShare).performClick();
        String text = sharedText(activity);
        // The text must name the address and hold both car coordinates as printed; passing the
        // text as the assertion message shows it when the check fails.
        assertTrue(text, text.contains(ADDRESS) && text.contains("51.5") && text.contains("-0.12"));

        GoogleMap map = TestApp.map(activity);
        map.clickMarker(marker(map, ADDRESS));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        text = sharedText(activity);
        assertTrue(text, text.contains(ADDRESS) && text.contains("51.5"));
    }

    @Test
    public void drawerShareItemsShareTheCarAndTheUser() {
        // The pin gets a name different from the geocoded address, so each text shows whether a
        // share used the pin or the user's geocoded position.
        savePin(TestApp.app(), "Car Park 1", CAR_LATITUDE, CAR_LONGITUDE);
        MapsActivity activity = TestApp.startMap();
        // A fix far from the car gives the user a separate latitude, 48.85, to tell apart in the
        // shared texts.
        TestApp.fix(48.85, 2.35, 5);
        NavigationView drawer = activity.findViewById(R.id.nav_view);

        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        String car = sharedText(activity);
        drawer.getMenu().performIdentifierAction(R.id.nav_share_current_position, 0);
        String user = sharedText(activity);
        drawer.getMenu().performIdentifierAction(R.id.nav_share_all, 0);
        String all = sharedText(activity);

        // Car share: pin name and car latitude but no user latitude; user share: geocoded address
        // and user latitude but no car latitude; share all: both.
        assertTrue(car, car.contains("Car Park 1") && car.contains("51.5") && !car.contains("48.85"));
        assertTrue(user, user.contains(ADDRESS) && user.contains("48.85") && !user.contains("51.5"));
        assertTrue(all, all.contains("Car Park 1") && all.contains("48.85") && all.contains("51.5"));
    }

    @Test
    public void drawerShareWithoutFixOrCarSharesThatThePositionIsUnknown() {
        MapsActivity activity = TestApp.startMap();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        String unknown = activity.getString(R.string.position_could_not_be_located);

        // With neither a fix nor a parked pin, each of the three drawer shares must contain the
        // could-not-be-located text; sharedText runs after each item so every chooser is consumed
        // in turn.
        for (int item : new int[]{R.id.nav_share, R.id.nav_share_current_position, R.id.nav_share_all}) {
            drawer.getMenu().performIdentifierAction(item, 0);
            assertTrue(sharedText(activity).contains(unknown));
        }
    }

    @Test
    public void everyButtonDrawerAndMenuItemOpensItsScreen() {
        MapsActivity activity = TestApp.startMap();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TestApp.fix(48.85, 2.35, 5);

        // Pairs of view id and the activity class its click must start; a class can appear more
        // than once, as the tutorial does for two buttons.
        Object[][] buttons = {
                {R.id.show_help, TutorialActivity.class}, {R.id.buttonparkingtimer, ParkingTimerActivity.class},
                {R.id.buttonbluetooth, BlueToothActivity.class}, {R.id.show_search, HistoryActivity.class},
                {R.id.buttonhelp, TutorialActivity.class}, {R.id.buttonroute, TrackRouteActivity.class},
                {R.id.maphistory, TrackActivity.class}, {R.id.buttoncrossarrows, StreetViewActivity.class}};
        // Each click must start exactly the expected activity next; assertStarted pops it, so the
        // checks stay in step with the clicks.
        for (Object[] button : buttons) {
            activity.findViewById((Integer) button[0]).performClick();
            assertStarted(activity, (Class<?>) button[1]);
        }
        Object[][] drawerItems = {
                {R.id.nav_bluetooth, BlueToothActivity.class}, {R.id.nav_timer, ParkingTimerActivity.class},
                {R.id.log_history_list, HistoryActivity.class}, {R.id.log_history, TrackActivity.class},
                {R.id.log_route, TrackRouteActivity.class}};
        for (Object[] item : drawerItems) {
            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            assertStarted(activity, (Class<?>) item[1]);
        }
        Object[][] menuItems = {
                {R.id.settings, SettingsActivity.class}, {R.id.tutorial, TutorialActivity.class},
                {R.id.gdpr_settings, GDPRSettingActivity.class}};
        for (Object[] item : menuItems) {
            toolbar.getMenu().performIdentifierAction((Integer) item[0], 0);
            assertStarted(activity, (Class<?>) item[1]);
        }

        // The support item shows a dialog with the terms text instead of starting a screen.
        drawer.getMenu().performIdentifierAction(R.id.support, 0);
        assertEquals(activity.getString(R.string.terms),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // Pops the next started activity and compares its component's class name with the given class;
    // if nothing was started the intent is null and the test fails with an exception.
    private static void assertStarted(MapsActivity activity, Class<?> screen) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void streetViewGetsTheCarsPosition() {
        savePin(TestApp.app(), ADDRESS, CAR_LATITUDE, CAR_LONGITUDE);
        MapsActivity activity = TestApp.startMap();

        activity.findViewById(R.id.buttoncrossarrows).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The street view screen must receive the car's coordinates as LATITUDE and LONGITUDE
        // double extras; with 0 as the default, a missing extra fails.
        assertEquals(CAR_LATITUDE, started.getDoubleExtra("LATITUDE", 0), 0);
        assertEquals(CAR_LONGITUDE, started.getDoubleExtra("LONGITUDE", 0), 0);
    }

    @Test
    public void aSavedParkingShowsParkedAndCentresTheMapOnTheCar() {
        savePin(TestApp.app(), ADDRESS, CAR_LATITUDE, CAR_LONGITUDE);
        // A stored STARTEDONCE and map type before the start; the map must open showing parked,
        // centred on the car and with the satellite type.
        TestApp.saveSetting(Options.STARTEDONCE, "YES");
        TestApp.saveSetting(Options.MAP_TYPE, "SATELLITE");

        MapsActivity activity = TestApp.startMap();
        GoogleMap map = TestApp.map(activity);

        assertEquals("parked", TestApp.text(activity, R.id.textViewParking));
        assertEquals(CAR_LATITUDE, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void withGpsOffTheAlertOffersTheLocationSettings() {
        // Disabling the GPS provider before the start makes the GPS alert the first dialog the
        // activity shows.
        shadowOf((LocationManager) TestApp.app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapsActivity activity = TestApp.startMap();

        AlertDialog alert = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.gps_status_information), shadowOf(alert).getMessage().toString());
        // Its positive button must open the system location settings once the looper has run.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutPermissionItIsAskedForAndARefusalIsExplained() {
        // Unlike startMap, no permission is granted here, so the activity must ask for fine
        // location.
        Intent launch = TestApp.app().getPackageManager().getLaunchIntentForPackage(TestApp.app().getPackageName());
        MapsActivity activity = TestApp.start(MapsActivity.class, launch);

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed straight to the activity's result callback with its own request code;
        // it must show the explanation toast and keep my-location off on the map.
        activity.onRequestPermissionsResult(MapsActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.local_permission_needed), ShadowToast.getTextOfLatestToast());
        assertFalse(TestApp.map(activity).isMyLocationEnabled());
    }
}
