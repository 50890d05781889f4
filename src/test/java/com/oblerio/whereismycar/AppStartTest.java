/*
 * Starts the map screen through the test helper and checks that a first start shows a map and
 * writes the default settings: sound, timer and Bluetooth on, a normal map type, and the
 * started-once flag. The parking label must read not parked.
 */
package com.oblerio.whereismycar;

import com.oblerio.whereismycar.model.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheMapWithTheFirstStartDefaults() {
        MapsActivity activity = TestApp.startMap();

        assertNotNull(TestApp.map(activity));
        Map<String, String> settings = TestApp.settings().getHashMapSettings();
        assertEquals("ON", settings.get(Options.SOUND.name()));
        assertEquals("ON", settings.get(Options.TIMER.name()));
        assertEquals("ON", settings.get(Options.BLUETOOTH_SETTING.name()));
        assertEquals("NORMAL", settings.get(Options.MAP_TYPE.name()));
        assertEquals("YES", settings.get(Options.STARTEDONCE.name()));
        assertEquals("not parked", TestApp.text(activity, R.id.textViewParking));
    }
}
