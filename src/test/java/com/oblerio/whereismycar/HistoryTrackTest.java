/*
 * Robolectric tests for the history list and the track screens. All of them read the same
 * three-record parking log, which logParkings writes before each test. They check the list's
 * order, row text and search filter, the tap that opens a single parking, and the marker titles,
 * camera and route on the track screens. They also check that back from each screen starts the
 * map.
 */
package com.oblerio.whereismycar;

import android.content.Intent;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.oblerio.whereismycar.controller.DataHandler;
import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.DataCollector;
import com.oblerio.whereismycar.model.DataLedger;
import com.oblerio.whereismycar.model.DataTracker;
import com.oblerio.whereismycar.model.HistoryData;
import com.oblerio.whereismycar.model.Options;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTrackTest {

    /** Three logged parkings, saved out of time order; the last one has no address. */
    @Before
    public void logParkings() {
        // Records are saved out of time order so the tests can tell log order from sorted order:
        // by date and time the second is oldest, then the third, and the first is newest.
        DataLedger log = new DataLedger();
        log.getDataLedger().add(parking("Main Street 5, Springfield", "51.5", "2026/03/02", "09:00:00"));
        log.getDataLedger().add(parking("market Road 1, Oldtown", "51.7", "2026/03/01", "18:30:00"));
        // This record has no address; it still gets a list row and a marker.
        log.getDataLedger().add(parking(null, "51.6", "2026/03/02", "08:00:00"));
        DataHandler.saveToFile(TestApp.app(), log, DataTracker.LOGDATA);
    }

    /**
     * Builds a record with DataCollector's chained setters; all records share the same longitude.
     */
    private static Data parking(String address, String latitude, String date, String time) {
        return new DataCollector().setStreetAddress(address).setLatitude(latitude).setLongitude("-0.1")
                .setDate(date).setTime(time).getData();
    }

    /**
     * Collects the addresses in adapter order, each in the form the list stores it.
     */
    private static List<String> addressesShown(HistoryActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.mobile_list)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(((HistoryData) adapter.getItem(i)).getStreetAddress());
        }
        return shown;
    }

    /**
     * Back must start MapsActivity, as read from the shadow's next started activity.
     */
    private static void assertBackOpensTheMap(Activity activity) {
        activity.onBackPressed();
        assertEquals(MapsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListsEveryParkingAndATapOpensIt() {
        HistoryActivity activity = TestApp.start(HistoryActivity.class, null);
        ListView list = activity.findViewById(R.id.mobile_list);

        // The list keeps log order, not time order, and turns an address of the form A, B into A,
        // newline, B, newline.
        assertEquals(Arrays.asList("Main Street 5\nSpringfield\n", "market Road 1\nOldtown\n", null), addressesShown(activity));
        View row = list.getAdapter().getView(0, null, list);
        // Each row shows the date above the time.
        assertEquals("2026/03/02\n09:00:00", ((TextView) row.findViewById(R.id.time_and_date)).getText().toString());

        // Tapping the second row passes that row's line-formatted address as the STREETADDRESS
        // extra.
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackSingleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("market Road 1\nOldtown\n", started.getStringExtra(Options.STREETADDRESS.name()));
        assertBackOpensTheMap(activity);
    }

    @Test
    public void searchKeepsAddressesStartingWithTheTextInAnyCaseAndThoseWithout() {
        HistoryActivity activity = TestApp.start(HistoryActivity.class, null);
        EditText search = activity.findViewById(R.id.search_view);

        // Matching is on the start of the address and ignores case, so a two-letter prefix keeps
        // both named records; the record without an address stays in every result.
        search.setText("MA");
        assertEquals(Arrays.asList("Main Street 5\nSpringfield\n", "market Road 1\nOldtown\n", null), addressesShown(activity));
        search.setText("mai");
        assertEquals(Arrays.asList("Main Street 5\nSpringfield\n", null), addressesShown(activity));
        // The town is not at the start of the address, so only the record without an address is
        // left.
        search.setText("springfield");
        assertEquals(Arrays.asList((String) null), addressesShown(activity));
    }

    @Test
    public void trackSingleShowsTheParkingOfTheRow() {
        Intent intent = new Intent(TestApp.app(), TrackSingleActivity.class)
                .putExtra(Options.STREETADDRESS.name(), "market Road 1\nOldtown\n");
        TrackSingleActivity activity = TestApp.start(TrackSingleActivity.class, intent);
        GoogleMap map = TestApp.map(activity);

        assertEquals(1, map.getMarkers().size());
        // The marker title keeps the stored comma form, while the screen title turns each newline
        // into a space and so ends with a trailing space.
        assertEquals("market Road 1, Oldtown", map.getMarkers().get(0).getTitle());
        assertEquals(51.7, map.getCameraPosition().target.latitude, 0);
        assertEquals("market Road 1 Oldtown ", activity.getTitle().toString());
        assertBackOpensTheMap(activity);
    }

    @Test
    public void trackShowsEveryParkingWithTheCameraOnTheNewest() {
        TrackActivity activity = TestApp.start(TrackActivity.class, null);
        GoogleMap map = TestApp.map(activity);

        // All three parkings get a marker, including the one without an address.
        assertEquals(3, map.getMarkers().size());
        // Markers are added in time order, so the newest is third, and the camera sits on its
        // latitude.
        assertEquals("Main Street 5, Springfield", map.getMarkers().get(2).getTitle());
        assertEquals(51.5, map.getCameraPosition().target.latitude, 0);
        // The plain track screen draws no line.
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void trackRouteJoinsTheParkingsInTimeOrder() {
        TrackRouteActivity activity = TestApp.start(TrackRouteActivity.class, null);
        GoogleMap map = TestApp.map(activity);

        List<Double> route = new ArrayList<>();
        for (LatLng point : map.getPolylines().get(0).getPoints()) {
            route.add(point.latitude);
        }
        // The points run from oldest to newest by date and time, not in log order.
        assertEquals(Arrays.asList(51.7, 51.6, 51.5), route);
    }

    @Test
    public void tutorialExplainsParkingBluetoothTimerAndHistory() {
        TutorialActivity activity = TestApp.start(TutorialActivity.class, null);

        // Each tutorial string must be the full text of some view in the window.
        for (int text : new int[]{R.string.tutorial_park, R.string.tutorial_bluetooth, R.string.tutorial_timer, R.string.tutorial_history}) {
            assertTrue(activity.getString(text), hasText(activity.getWindow().getDecorView(), activity.getString(text)));
        }
        assertBackOpensTheMap(activity);
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; it does not check
     * visibility, so hidden views count too.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
