/*
 * Robolectric tests of the settings screens and of the ad consent flow on the map screen. Settings
 * go through TestApp's settings file, so a test can store values before a screen starts and read
 * what a tap stored afterwards; the log and the Bluetooth device list are likewise kept in files
 * through their handlers. The consent tests set the status held by ConsentInformation, then start
 * the map, which either shows its consent dialog or loads the banner, with the non-personalised
 * extra when that status is stored. The last test drives the street view screen through a rebuild
 * and a back press.
 */
package com.oblerio.whereismycar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.oblerio.whereismycar.controller.BlueToothHandler;
import com.oblerio.whereismycar.controller.DataHandler;
import com.oblerio.whereismycar.model.DataCollector;
import com.oblerio.whereismycar.model.DataLedger;
import com.oblerio.whereismycar.model.DataTracker;
import com.oblerio.whereismycar.model.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsAdsTest {

    /**
     * Reads the whole settings file again on each call, so values a tap has just stored are seen.
     */
    private static Map<String, String> settings() {
        return TestApp.settings().getHashMapSettings();
    }

    /**
     * Clicks a button of the latest dialog, which must be a support-library AlertDialog or the
     * cast fails, then idles the looper so the click's work has run.
     */
    private static void answer(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idleMainLooper();
    }

    /**
     * Text of a dialog's standard message view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Replaces the log file with a ledger of one entry carrying a street address, giving the clear
     * button something to remove.
     */
    private static void logOneParking() {
        DataLedger log = new DataLedger();
        log.getDataLedger().add(new DataCollector().setStreetAddress("Main St, Town").getData());
        DataHandler.saveToFile(TestApp.app(), log, DataTracker.LOGDATA);
    }

    /**
     * Consent state the tests set and read, fetched for the application context.
     */
    private static ConsentInformation consent() {
        return ConsentInformation.getInstance(TestApp.app());
    }

    /**
     * The request the banner view was loaded with; its AdMob network extras show which consent
     * choice was applied.
     */
    private static AdRequest banner(MapsActivity activity) {
        return ((AdView) activity.findViewById(R.id.ad_viewa)).getAdRequest();
    }

    @Test
    public void switchesAndMapTypeShowTheStoredValuesAndStoreATap() {
        // Each stored value is the opposite of what the taps below will store, so every later
        // check proves a tap changed the stored value.
        TestApp.saveSetting(Options.STARTEDONCE, "YES");
        TestApp.saveSetting(Options.TIMER, "OFF");
        TestApp.saveSetting(Options.BLUETOOTH_SETTING, "ON");
        TestApp.saveSetting(Options.SOUND, "OFF");
        TestApp.saveSetting(Options.MAP_TYPE, "TERRAIN");
        SettingsActivity activity = TestApp.start(SettingsActivity.class, null);
        CompoundButton timer = activity.findViewById(R.id.settings_timer);
        CompoundButton bluetooth = activity.findViewById(R.id.settings_bluetooth_switch);
        CompoundButton sound = activity.findViewById(R.id.settings_sound_switch);

        assertFalse(timer.isChecked());
        assertTrue(bluetooth.isChecked());
        assertFalse(sound.isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.settings_terrain)).isChecked());

        // Each tap must store its new value at once, without leaving the screen.
        timer.performClick();
        bluetooth.performClick();
        sound.performClick();
        activity.findViewById(R.id.settings_hybrid).performClick();

        assertEquals("ON", settings().get(Options.TIMER.name()));
        assertEquals("OFF", settings().get(Options.BLUETOOTH_SETTING.name()));
        assertEquals("ON", settings().get(Options.SOUND.name()));
        assertEquals("HYBRID", settings().get(Options.MAP_TYPE.name()));
        // A map started afterwards must use the hybrid type stored by the tap.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, TestApp.map(TestApp.startMap()).getMapType());
    }

    @Test
    public void withNoStoredSettingsEachSwitchShowsTheDefaultItStores() {
        SettingsActivity activity = TestApp.start(SettingsActivity.class, null);

        Object[][] switches = {{R.id.settings_timer, Options.TIMER}, {R.id.settings_bluetooth_switch, Options.BLUETOOTH_SETTING},
                {R.id.settings_sound_switch, Options.SOUND}};
        // Each switch's checked state must match whether its stored value is ON; a missing value
        // counts as not ON, so an unchecked switch also passes when nothing was stored.
        for (Object[] setting : switches) {
            assertEquals(((CompoundButton) activity.findViewById((Integer) setting[0])).isChecked(),
                    "ON".equals(settings().get(((Options) setting[1]).name())));
        }
    }

    @Test
    public void helpButtonExplainsTheMapTypes() {
        SettingsActivity activity = TestApp.start(SettingsActivity.class, null);

        activity.findViewById(R.id.settings_help_maptype).performClick();

        // The help button must show the map type explanation as a dialog message.
        assertEquals(activity.getString(R.string.map_type), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void clearingTheLogAndTheDevicesAsksFirst() {
        // One log entry and one saved device give both clear buttons something to remove.
        logOneParking();
        BlueToothHandler.add(TestApp.app(), "My Car");
        SettingsActivity activity = TestApp.start(SettingsActivity.class, null);

        activity.findViewById(R.id.log_clear_button).performClick();
        // Answering no to both confirmation dialogs must leave the log and the device list as they
        // were.
        answer(DialogInterface.BUTTON_NEGATIVE);
        activity.findViewById(R.id.bluetooth_clear_button).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, DataHandler.readFromFile(activity, DataTracker.LOGDATA).getDataLedger().size());
        assertEquals(1, BlueToothHandler.readFromFile(activity).getDevices().size());

        activity.findViewById(R.id.log_clear_button).performClick();
        // Answering yes must empty both.
        answer(DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.bluetooth_clear_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(DataHandler.readFromFile(activity, DataTracker.LOGDATA).getDataLedger().isEmpty());
        assertTrue(BlueToothHandler.readFromFile(activity).getDevices().isEmpty());
    }

    @Test
    public void showDevicesListsTheSavedNamesOrSaysThereAreNone() {
        SettingsActivity activity = TestApp.start(SettingsActivity.class, null);

        activity.findViewById(R.id.bluetooth_show_button).performClick();
        // With no devices saved, the dialog must say so in its message.
        assertEquals(activity.getString(R.string.no_bluetooth_devices_have_been_selected), message(ShadowDialog.getLatestDialog()));

        // After a device is added, a second click shows a list whose first item is its name.
        BlueToothHandler.add(activity, "My Car");
        activity.findViewById(R.id.bluetooth_show_button).performClick();
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        assertEquals("My Car", devices.getAdapter().getItem(0));
    }

    @Test
    public void gdprClearResetsTheConsentSoTheMapAsksAgain() {
        // Starts from a stored personalised choice so the clear button has something to reset.
        consent().setConsentStatus(ConsentStatus.PERSONALIZED);
        GDPRSettingActivity activity = TestApp.start(GDPRSettingActivity.class, null);

        activity.findViewById(R.id.gdpr_clear_button).performClick();

        assertEquals(ConsentStatus.UNKNOWN, consent().getConsentStatus());
        TestApp.startMap();
        // A map started after the reset must ask for consent again.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void consentFormChoiceIsStoredAndDecidesTheBanner() {
        MapsActivity activity = TestApp.startMap();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // With no stored consent, starting the map shows a consent dialog with two list items.
        assertEquals(2, form.getListView().getAdapter().getCount());

        // The first item stores a personalised choice, and the banner request then carries no
        // AdMob network extras.
        shadowOf(form).clickOnItem(0);

        assertEquals(ConsentStatus.PERSONALIZED, consent().getConsentStatus());
        assertNull(banner(activity).getNetworkExtrasBundle(AdMobAdapter.class));

        // Resetting to unknown and starting a new map brings the dialog back; cancelling it must
        // count as the non-personalised choice, so the banner request carries npa set to 1.
        consent().setConsentStatus(ConsentStatus.UNKNOWN);
        activity = TestApp.startMap();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idleMainLooper();

        assertEquals(ConsentStatus.NON_PERSONALIZED, consent().getConsentStatus());
        assertEquals("1", banner(activity).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void adFreeOpensTheStorePageAndClosesTheMap() {
        MapsActivity activity = TestApp.startMap();

        // The second item must open the paid app's store page with ACTION_VIEW and finish the map
        // activity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.oblerio.whereismycarpro", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedConsentLoadsTheBannerWithoutAsking() {
        // With a stored non-personalised choice no dialog appears and the banner gets npa 1
        // straight away.
        consent().setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        MapsActivity activity = TestApp.startMap();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1", banner(activity).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void streetViewShowsThePlaceKeepsItAndRequestsTheInterstitial() {
        // The place comes in as LATITUDE and LONGITUDE extras, the way the map screen sends them.
        Intent intent = new Intent(TestApp.app(), StreetViewActivity.class)
                .putExtra("LATITUDE", 45.5).putExtra("LONGITUDE", 9.2);
        ActivityController<StreetViewActivity> controller = Robolectric.buildActivity(StreetViewActivity.class, intent).setup();
        // Setting up the screen must already request an interstitial with the app's ad unit id.
        assertEquals(TestApp.app().getString(R.string.ad_unit_interid), InterstitialAd.getLastRequested().getAdUnitId());

        // recreate destroys and rebuilds the activity, so the checks below show the place is still
        // set after a rebuild.
        StreetViewPanorama panorama = panorama(controller.recreate().get());

        assertEquals(45.5, panorama.getPosition().latitude, 0);
        assertEquals(9.2, panorama.getPosition().longitude, 0);
        // Walking along the street is off, while panning and zooming stay on.
        assertFalse(panorama.isUserNavigationEnabled());
        assertTrue(panorama.isPanningGesturesEnabled() && panorama.isZoomGesturesEnabled());
        // Back must start the map screen.
        controller.get().onBackPressed();
        assertEquals(MapsActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Looks for a StreetViewPanoramaView among the direct children of the content view and asks it
     * for its panorama, idling the looper so the callback runs. The one-element array lets the
     * anonymous callback hand the panorama out; the result is null if no such view is a direct
     * child or the callback has not run.
     */
    private static StreetViewPanorama panorama(StreetViewActivity activity) {
        final StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof StreetViewPanoramaView) {
                ((StreetViewPanoramaView) child).getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
                    @Override
                    public void onStreetViewPanoramaReady(StreetViewPanorama ready) {
                        panorama[0] = ready;
                    }
                });
            }
        }
        idleMainLooper();
        return panorama[0];
    }
}
