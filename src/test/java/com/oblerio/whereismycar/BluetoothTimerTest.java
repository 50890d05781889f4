/*
 * Robolectric tests for the Bluetooth parking and the parking timer. Shadowed Bluetooth devices
 * are broadcast to the app as connected or disconnected, while location fixes, settings and saved
 * devices go through the TestApp helpers. The tests read the shadowed notification manager and
 * advance the main looper's clock to check what was posted and when. The configured shadows stand
 * in for address lookup and sound playback, so the parked address and the list of played sounds
 * come from TestApp.
 */
package com.oblerio.whereismycar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.oblerio.whereismycar.controller.BlueToothHandler;
import com.oblerio.whereismycar.controller.CommonAppLib;
import com.oblerio.whereismycar.controller.DataHandler;
import com.oblerio.whereismycar.controller.LedgerHandler;
import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.DataTracker;
import com.oblerio.whereismycar.model.Ledger;
import com.oblerio.whereismycar.model.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestApp.StreetGeocoder.class, TestApp.SoundRecorder.class})
public class BluetoothTimerTest {
    // Devices are matched by this name: the test that saves a different name, with the same
    // broadcast address, gets no parking.
    private static final String CAR = "My Car";

    // The address is given when the shadow device is created, and the name is then set through the
    // shadow.
    private static BluetoothDevice device(String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static void saveDevice(String name) {
        BlueToothHandler.add(TestApp.app(), name);
    }

    // Idling the main looper runs the receivers straight after the broadcast, so the following
    // assertions see their effects.
    private static void broadcast(String action, BluetoothDevice device) {
        TestApp.app().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idleMainLooper();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    // Moves the main looper's clock forward and runs the delayed tasks that fall due in that span;
    // used for the timer warning and the delayed sound.
    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The car disconnects, then fixes arrive while the GeneralListener gathers them. */
    private static void disconnectAndDrive() {
        disconnectAndDrive(52.2);
    }

    // Each of the ten fixes moves north by 0.0001 degrees, so the last one is at latitude plus
    // 0.0009, while the third argument falls from 30 to 21.
    private static void disconnectAndDrive(double latitude) {
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, device(CAR, "00:11:22:33:44:55"));
        for (int i = 0; i < 10; i++) {
            TestApp.fix(latitude + i * 0.0001, 0.12, 30 - i);
        }
    }

    @Test
    public void deviceListShowsPairedDevicesAndATapSavesOneOnce() {
        // The option starts off, to check that saving a device turns it back on.
        TestApp.saveSetting(Options.BLUETOOTH_SETTING, "OFF");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(
                device(CAR, "00:11:22:33:44:55"))));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BlueToothActivity activity = TestApp.start(BlueToothActivity.class, null);
        ListView list = activity.findViewById(R.id.listView);

        assertEquals(CAR, list.getAdapter().getItem(0));
        // The same row is tapped twice, and the saved list must still hold the name once, so a
        // repeated tap adds no duplicate.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(0);

        assertEquals(Collections.singletonList(CAR), BlueToothHandler.readFromFile(activity).getDevices());
        assertEquals("ON", TestApp.settings().getHashMapSettings().get(Options.BLUETOOTH_SETTING.name()));
    }

    @Test
    public void buttonTurnsTheAdapterOffAndOnAndFollowsItsState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BlueToothActivity activity = TestApp.start(BlueToothActivity.class, null);

        // The click switches the adapter off, but the label only changes when the state-change
        // broadcast arrives.
        activity.findViewById(R.id.bluetooth_button).performClick();
        assertFalse(adapter.isEnabled());
        TestApp.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idleMainLooper();
        assertEquals("BLUETOOTH OFF", TestApp.text(activity, R.id.bluetooth_button));

        // Turning Bluetooth on goes through the system enable request instead of switching the
        // adapter directly.
        activity.findViewById(R.id.bluetooth_button).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        TestApp.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idleMainLooper();
        assertEquals("BLUETOOTH ON", TestApp.text(activity, R.id.bluetooth_button));
    }

    @Test
    public void savedDeviceDisconnectingParksTheCarAndPostsTheAddress() {
        TestApp.grantLocation();
        // Sounds are recorded so the park sound can be checked at the end.
        TestApp.recordSounds();
        TestApp.saveSetting(Options.BLUETOOTH_SETTING, "ON");
        TestApp.saveSetting(Options.SOUND, "ON");
        saveDevice(CAR);

        disconnectAndDrive();

        Notification notification = notifications().get(0);
        assertEquals(TestApp.app().getString(R.string.press_to_see_where_you_parked),
                notification.extras.getString(Notification.EXTRA_TITLE));
        // The address as the shadow geocoder gives it: street and town joined by a comma and two
        // spaces.
        String address = TestApp.STREET + ",  " + TestApp.TOWN;
        assertEquals(address, notification.extras.getString(Notification.EXTRA_TEXT));
        Ledger parked = LedgerHandler.readFromFile(TestApp.app(), "PARKED");
        assertEquals(1, parked.getLedgerPin().size());
        assertEquals(address, parked.getLedgerPin().get(0).getName());
        List<Data> log = DataHandler.readFromFile(TestApp.app(), DataTracker.LOGDATA).getDataLedger();
        assertEquals(1, log.size());
        Map<String, String> entry = log.get(0).getHashMapSettings();
        assertEquals(address, entry.get(Options.STREETADDRESS.name()));
        // The log keeps the latitude as text, so it is compared with the pin's double turned into
        // a string.
        assertEquals(String.valueOf(parked.getLedgerPin().get(0).getLatitude()), entry.get(Options.LATITUDE.name()));
        // The fixes never change the longitude, so the stored text equals the fixes' value
        // exactly.
        assertEquals("0.12", entry.get(Options.LONGITUDE.name()));
        assertTrue(entry.containsKey(Options.DATE.name()) && entry.containsKey(Options.TIME.name()));
        assertEquals(Collections.singletonList(R.raw.park), TestApp.playedSounds());

        // The notification's pending intent is unwrapped to the intent it would start, and the map
        // is opened with it as a tap would.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MapsActivity map = TestApp.start(MapsActivity.class, tap);
        for (int i = 0; i < 3; i++) {
            TestApp.fix(52.21, 0.12, 5);
        }
        // The map opened from the notification must show the parked state and a marker titled with
        // the same address.
        assertEquals("parked", TestApp.text(map, R.id.textViewParking));
        assertEquals(address, TestApp.map(map).getMarkers().get(0).getTitle());
    }

    @Test
    public void aSecondParkingNotificationOpensTheMapAtTheSecondPlace() {
        TestApp.grantLocation();
        TestApp.saveSetting(Options.BLUETOOTH_SETTING, "ON");
        saveDevice(CAR);
        disconnectAndDrive(52.2);
        // A second parking far to the south; the first notification in the manager's list must
        // then point at this second place.
        disconnectAndDrive(48.8);

        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();

        // The fixes add at most 9 × 0.0001 = 0.0009 to 48.8, which is inside the 0.01 tolerance.
        assertEquals(48.8, tap.getDoubleExtra(CommonAppLib.LATITUDE, 0), 0.01);
    }

    @Test
    public void anUnsavedDeviceOrTheOptionOffDoesNothing() {
        TestApp.grantLocation();
        // First round: the saved name differs from the broadcast device's name.
        saveDevice("Other Car");
        TestApp.saveSetting(Options.BLUETOOTH_SETTING, "ON");
        disconnectAndDrive();

        // Second round: the right device is saved, but the option is off.
        saveDevice(CAR);
        TestApp.saveSetting(Options.BLUETOOTH_SETTING, "OFF");
        disconnectAndDrive();

        assertTrue(notifications().isEmpty());
        assertTrue(LedgerHandler.readFromFile(TestApp.app(), "PARKED").getLedgerPin().isEmpty());
    }

    @Test
    public void savedDeviceConnectingPlaysTheConnectedSoundASecondLater() {
        TestApp.recordSounds();
        TestApp.saveSetting(Options.BLUETOOTH_SETTING, "ON");
        TestApp.saveSetting(Options.SOUND, "ON");
        saveDevice(CAR);

        // Nothing plays straight away; the connected sound only appears after one more second of
        // looper time.
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, device(CAR, "00:11:22:33:44:55"));
        assertTrue(TestApp.playedSounds().isEmpty());
        idleFor(Duration.ofSeconds(1));

        assertEquals(Collections.singletonList(R.raw.connected), TestApp.playedSounds());
        // After another second, the recorded player is reported released.
        idleFor(Duration.ofSeconds(1));
        assertTrue(TestApp.soundsReleased());
    }

    @Test
    public void timerPickerStoresTheChosenTimeAndReturnsToTheMap() {
        TestApp.saveSetting(Options.TIMER, "OFF");
        // The time is stored as hours:minutes with no zero padding, and the picker must open on
        // that stored value.
        TestApp.saveSetting(Options.TIME, "2:15");
        ParkingTimerActivity activity = TestApp.start(ParkingTimerActivity.class, null);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, shadowOf(picker).getHourOfDay());
        assertEquals(15, shadowOf(picker).getMinute());

        picker.updateTime(1, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();

        assertEquals("ON", TestApp.settings().getHashMapSettings().get(Options.TIMER.name()));
        assertEquals("1:30", TestApp.settings().getHashMapSettings().get(Options.TIME.name()));
        // Confirming the picker returns to the map screen.
        assertEquals(MapsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingThePickerStoresNothing() {
        ParkingTimerActivity activity = TestApp.start(ParkingTimerActivity.class, null);

        // Cancelling leaves TIME unset, but still goes on to the map.
        ShadowDialog.getLatestDialog().cancel();
        idleMainLooper();

        assertNull(TestApp.settings().getHashMapSettings().get(Options.TIME.name()));
        assertEquals(MapsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parkingPostsTheOutOfTimeWarningWhenTheTimeIsUp() {
        TestApp.saveSetting(Options.TIMER, "ON");
        // 1:5 means one hour and five minutes, so the warning falls due 65 minutes after parking.
        TestApp.saveSetting(Options.TIME, "1:5");
        MapsActivity activity = TestApp.startMap();

        activity.findViewById(R.id.save_current_position).performClick();
        // One second short of 65 minutes nothing is posted yet, and the next second crosses the
        // deadline.
        idleFor(Duration.ofMinutes(65).minusSeconds(1));
        assertTrue(notifications().isEmpty());
        idleFor(Duration.ofSeconds(1));

        Notification warning = notifications().get(0);
        assertEquals(CommonAppLib.CHANNEL_OUT_OF_TIME, warning.getChannelId());
        assertEquals(activity.getString(R.string.post_title_time_is_up), warning.extras.getString(Notification.EXTRA_TITLE));
        // The park sound plays when the position is saved, and the time-out sound plays when the
        // warning is posted.
        assertEquals(Arrays.asList(R.raw.park, R.raw.timerunout), TestApp.playedSounds());
    }

    @Test
    public void aWholeHourChosenInThePickerWarnsAfterThatHour() {
        // No TIMER setting is saved beforehand; confirming a time in the picker is what turns the
        // timer on.
        TestApp.start(ParkingTimerActivity.class, null);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Zero minutes must not drop the hours: the warning is expected exactly two hours after
        // parking.
        picker.updateTime(2, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.startMap().findViewById(R.id.save_current_position).performClick();

        idleFor(Duration.ofHours(2).minusSeconds(1));
        assertTrue(notifications().isEmpty());
        idleFor(Duration.ofSeconds(1));

        assertEquals(CommonAppLib.CHANNEL_OUT_OF_TIME, notifications().get(0).getChannelId());
    }

    @Test
    public void noWarningWhenTheTimerIsOffOrTheTimeIsZero() {
        TestApp.saveSetting(Options.TIMER, "ON");
        TestApp.saveSetting(Options.TIME, "0:0");
        // warningMessage is called directly twice: once with the timer on and a zero time, and
        // once with a one-minute time and the timer off.
        new CommonAppLib().warningMessage(TestApp.app());
        TestApp.saveSetting(Options.TIMER, "OFF");
        TestApp.saveSetting(Options.TIME, "0:1");
        new CommonAppLib().warningMessage(TestApp.app());

        // Three hours is well past both times, so any scheduled warning would have been posted by
        // now.
        idleFor(Duration.ofHours(3));

        assertTrue(notifications().isEmpty());
    }
}
