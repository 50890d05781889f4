/*
 * Shared helpers for the parking feature: distances between points, a map marker, short
 * reverse-geocoded addresses, date and time strings, street-text formatting, and notifications.
 * parkingMessage starts a location listener and, ten seconds later, posts a parked notification
 * for the position it holds. When the Bluetooth setting is on, that notification path also saves
 * the spot as the pin of a new ledger under PARKED and appends a log entry. warningMessage reads
 * the timer setting and schedules an out-of-time notification after the configured hours and
 * minutes. Both delayed tasks read the settings file again when they run, to decide whether to
 * play a sound.
 */
package com.oblerio.whereismycar.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.oblerio.whereismycar.MapsActivity;
import com.oblerio.whereismycar.R;
import com.oblerio.whereismycar.listeners.GeneralListener;
import com.oblerio.whereismycar.model.AppSettings;
import com.oblerio.whereismycar.model.Data;
import com.oblerio.whereismycar.model.DataCollector;
import com.oblerio.whereismycar.model.DataCollectorSettings;
import com.oblerio.whereismycar.model.DataLedger;
import com.oblerio.whereismycar.model.DataTracker;
import com.oblerio.whereismycar.model.Ledger;
import com.oblerio.whereismycar.model.Options;
import com.oblerio.whereismycar.model.Pin;
import com.oblerio.whereismycar.model.Position;
import com.oblerio.whereismycar.players.SoundPlayer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonAppLib {

    /**
     * Used only to put the new pin into a ledger in postMessageParked.
     */
    private LedgerHandler ledgerHandler;
    /**
     * Each constant serves as both the channel id and its visible name; the two kinds of
     * notification use separate channels.
     */
    public static final String CHANNEL = "Car parking";
    public static final String CHANNEL_OUT_OF_TIME = "Car parking out of time";

    public static  final String ZOOMER = "ZOOMER";
    /**
     * Intent extra keys; SHOW_ON_MAP, LATITUDE and LONGITUDE go on the parked notification's
     * intent to MapsActivity.
     */
    public static  final String LATITUDE = "LATITUDE";
    public static  final String LONGITUDE = "LONGITUDE";
    public static  final String BLUETOOTH_DEVICE = "BLUETOOTHDEVICE";
    public static  final String SHOW_ON_MAP = "SHOW ON MAP";

    /**
     * A single shared instance: getMarkerOption overwrites and returns this same object each time,
     * so a value returned earlier changes on the next call.
     */
    private final MarkerOptions markerOptions = new MarkerOptions();

    public CommonAppLib(){
        ledgerHandler = new LedgerHandler();
    }

    public Locale getCurrentLocale(Context context){
        // From API 24 the configuration holds a list of locales, and entry 0 is the primary one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return context.getResources().getConfiguration().getLocales().get(0);
        } else{
            return context.getResources().getConfiguration().locale;
        }
    }

    public String[] getLocaleMeasurements(Locale currentLocale, int accuracy){

        // Math.round on an int widens it to float and rounds it back, so the value stays the same;
        // the unit is always meters, for example 12 gives {"12", "M"}.
        accuracy = Math.round(accuracy);
        return  new String []{ String.valueOf(accuracy) , "M"};
    }

    public String getLocaleMeasurements(Locale currentLocale){
        return "M";
    }

    /**
     * Distance in meters from startLocation to the ledger's first pin, or 0 when startLocation is
     * null. distanceBetween writes the distance to index 0 and the bearings to 1 and 2, which is
     * why the array has three slots.
     */
    public static double calculateDistance(final Location startLocation, final Ledger ledger){

        float distance;
        float[] distanceResult = new float[3];

        final Pin pin = LedgerHandler.getFirstPin(ledger);
        if(startLocation != null) {
            Location.distanceBetween(
                    startLocation.getLatitude(),
                    startLocation.getLongitude(),
                    pin.getLatitude(),
                    pin.getLongitude(), distanceResult);
            distance = distanceResult[0];
        }else {
            distance = 0;
        }

        return distance;
    }

    /**
     * No null check here, so startLocation must be non-null.
     */
    public static double calculateDistance(final Location startLocation, double latitude, double longitude){

        float[] distanceResult = new float[3];

        Location.distanceBetween(
                startLocation.getLatitude(),
                startLocation.getLongitude(),
                latitude,
                longitude, distanceResult);

        return  distanceResult[0];

    }

    /**
     * The same meter distance, for two LatLng points.
     */
    public static double calculateDistance(final LatLng startLocation, final LatLng endLocation){
        float distanceResult[] = {0,0,0};
                    Location.distanceBetween(startLocation.latitude,
                            startLocation.longitude, endLocation.latitude,
                            endLocation.longitude,
                            distanceResult);
        return distanceResult[0];
    }

    //The hue in degrees. It must be greater than or equal to 0 and less than 360.
    public MarkerOptions getMarkerOption(final String description, final LatLng location){
        // Only the position and title change per call; the magenta default icon is the same each
        // time.
        markerOptions.position(location);
        markerOptions.title(description);
        markerOptions.icon(BitmapDescriptorFactory.
                defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));

        return markerOptions;
    }

    public void postMessageParked( Context context, Position lastPosition){

        // Tapping the notification opens MapsActivity with SHOW_ON_MAP set to true and the parked
        // coordinates.
        Intent intent = new Intent(context, MapsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SHOW_ON_MAP, true);
        intent.putExtra(LATITUDE, lastPosition.getLatitude() );
        intent.putExtra(LONGITUDE, lastPosition.getLongitude());

        int icon = R.drawable.icon_normalparking;
        // The Geocoder lookup runs on the calling thread before the notification is built.
        String parkingLocation = getAddressFromLocation(lastPosition.getLatitude(),
                lastPosition.getLongitude(), context);

        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context,CHANNEL )
                        .setSmallIcon(icon)
                        .setContentTitle(context.getString(R.string.press_to_see_where_you_parked))
                        .setChannelId(CHANNEL)
                        .setAutoCancel(true)
                        .setContentText(parkingLocation);

        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26; older versions post without one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL, CHANNEL, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // FLAG_ONE_SHOT lets the pending intent fire once. Both notify methods use request code 0,
        // so FLAG_UPDATE_CURRENT puts this intent's extras into a pending intent still untapped.
        PendingIntent contentIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        // Id 0 is also used by the out-of-time notification, so each post replaces whichever of
        // the two is showing.
        notificationManager.notify(0,builder.build());

        AppSettings appSettings = AppSettingsHandler.loadAppSettings(context );

        Data settingsData = DataHandler.readDataFromFile(context, DataTracker.SETTINGS);
        DataCollectorSettings dataCollectorSettings = new DataCollectorSettings(settingsData);
        String bluetoothSetting = dataCollectorSettings.getBluetoothSettings();
        // hasBt is true only for a value equal to ON, ignoring case, which also rules out null;
        // only then are the pin and log entry stored.
        boolean hasBt = Options.ON.name().equalsIgnoreCase(dataCollectorSettings.getBluetoothSettings());
        if(bluetoothSetting != null && bluetoothSetting != "" && hasBt){
            Pin pin = new Pin();
            pin.setName(parkingLocation);
            pin.setLatitude(lastPosition.getLatitude());
            pin.setLongitude(lastPosition.getLongitude());

            // The pin is the only entry in this new Ledger when it is saved under PARKED.
            Ledger ledger = new Ledger();
            ledgerHandler.addPinFirstInList(pin, ledger );
            LedgerHandler.saveToFile(context, ledger,
                    VehicleAppLib.PARKED);

            DataLedger  dataLedger = new DataLedger();
            DataCollector dataCollector = new DataCollector();

            String currentDate = getDate();
            String currentTime = getTime();

            // The log entry holds the pin's coordinates as strings, the short address, and the
            // current date and time from getDate and getTime.
            dataCollector.setLatitude(String.valueOf(pin.getLatitude()))
                                 .setLongitude(String.valueOf(pin.getLongitude()))
                                 .setStreetAddress(parkingLocation)
                                 .setDate(currentDate)
                                 .setTime(currentTime)
                                 .getData();

            dataLedger.getDataLedger().add(dataCollector.getData());
            DataHandler.saveToFileWithHistory(context,
                    dataLedger, DataTracker.LOGDATA);
        }
    }

    public void postMessageParked( Context context,final String title, String text){

        // Tapping the out-of-time notification opens MapsActivity with no extras; the channel and
        // icon also differ from the parked version.
        Intent intent = new Intent(context, MapsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int icon = R.drawable.icon_run_out_of_time;

        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_OUT_OF_TIME)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setChannelId(CHANNEL_OUT_OF_TIME)
                        .setAutoCancel(true)
                        .setContentText(text);

        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_OUT_OF_TIME, CHANNEL_OUT_OF_TIME, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        notificationManager.notify(0,builder.build());

    }

    /**
     * Asks the Geocoder for one result and keeps the first two comma-separated parts of its first
     * address line, so "Main St, Springfield, USA" becomes "Main St,  Springfield", with two
     * spaces because the second part keeps its leading space. With no result or an IOException,
     * the location_not_found text is returned.
     */
    public String getAddressFromLocation(final double lat, final double lng, final Context context){

        Geocoder gcd = new Geocoder(context);
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(lat, lng, 1);

            if (addresses.size() > 0)
            {

                String currentLocationName = addresses.get(0).getAddressLine(0);

                // split drops trailing empty strings, so a line made only of commas gives length 0
                // and the not-found text, while a line without commas is kept whole.
                String[] arrayAddress = currentLocationName.split(",");

                if(arrayAddress == null){
                    currentLocationName = context.getString(R.string.location_not_found);
                }else{
                    if(arrayAddress.length > 1){
                        currentLocationName = arrayAddress[0] + ", " + arrayAddress[1];
                    }else if(arrayAddress.length == 1){
                        currentLocationName = arrayAddress[0];
                    }else if(arrayAddress.length == 0){
                        currentLocationName = context.getString(R.string.location_not_found);
                    }
                }

                return currentLocationName;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return context.getString(R.string.location_not_found);
    }

    /**
     * A static twin of getAddressFromLocation, with the same shortening and fallback, that needs
     * no instance.
     */
    public static String getGeoLocation(final Context context, double latitude, double longitude ){
        Geocoder gcd = new Geocoder(context);
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(latitude, longitude, 1);

            if (addresses.size() > 0)
            {

                String currentLocationName = addresses.get(0).getAddressLine(0);

                String[] arrayAddress = currentLocationName.split(",");

                if(arrayAddress == null){
                    currentLocationName = context.getString(R.string.location_not_found);
                }else{
                    if(arrayAddress.length > 1){
                        currentLocationName = arrayAddress[0] + ", " + arrayAddress[1];
                    }else if(arrayAddress.length == 1){
                        currentLocationName = arrayAddress[0];
                    }else if(arrayAddress.length == 0){
                        currentLocationName = context.getString(R.string.location_not_found);
                    }
                }

                return currentLocationName;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return context.getString(R.string.location_not_found);
    }

    public static String getTime(){
        // HH is the 24-hour clock, formatted in the default time zone, for example 14:05:09.
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
        String strTime = sdf1.format(new Date());
        return strTime;
    }

    public static String getDate(){
        // Four-digit year, then two-digit month and day, separated by slashes, in the default time
        // zone.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
        String strDate = sdf1.format(new Date());
        return strDate;
    }

    public void warningMessage( Context context){
        Data settingsData = DataHandler.readDataFromFile(context, DataTracker.SETTINGS);
        DataCollectorSettings dataCollectorSettings = new DataCollectorSettings(settingsData);

        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one, such as the main thread, where the delayed task also runs.
        Handler handler = new Handler();
        //<Start timer settings>
        String timerSetting = dataCollectorSettings.getTimer();
        boolean hasWarning = Options.ON.name().equalsIgnoreCase(dataCollectorSettings.getTimer());
        if(timerSetting != null && timerSetting != "" && hasWarning){
            // The time must be in hours:minutes form; any other shape schedules nothing, and a
            // part that is not a number makes Integer.valueOf throw NumberFormatException.
            String time = dataCollectorSettings.getTime();
            int hours = 0;
            int minutes = 0;
            if(time != null){
                String arrayTime[] = time.split(":");
                if(arrayTime != null && arrayTime.length == 2) {
                    hours = Integer.valueOf(arrayTime[0]);
                    minutes = Integer.valueOf(arrayTime[1]);

                    // A time of zero (0:00) sets nothing to wait for.
                    if(hours < 1 && minutes < 1){
                        return;
                    }

                    // The delay is in milliseconds; for example, 1:30 gives (3600*1 + 60*30)*1000
                    // = 5,400,000. The sound setting is read when the task runs, so a change made
                    // during the wait still applies.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            postMessageParked(context,
                                    context.getString(R.string.post_title_time_is_up),
                                    context.getString(R.string.post_content_time_is_up));

                            Data settingsData = DataHandler.readDataFromFile(context, DataTracker.SETTINGS);
                            DataCollectorSettings dataCollectorSettings = new DataCollectorSettings(settingsData);

                            if(Options.ON.name().equalsIgnoreCase(dataCollectorSettings.getSound())) {
                                SoundPlayer soundPlayer = new SoundPlayer();
                                soundPlayer.playSound(context, R.raw.timerunout);
                            }
                        }
                    }, (60 * 60 * hours + 60 * minutes) * 1000);

                }
            }
        }
    }

    /**
     * Puts each comma-separated part on its own trimmed line ending in a newline, so "Main St,
     * Springfield" becomes "Main St\nSpringfield\n"; a null name is returned as null.
     */
    public static String getStreetFormatForList(String streetName){

        String convertedStreetFormat = "";

        String[] arrayStreetName = (streetName != null ) ? streetName.split(",") : null;

        if(arrayStreetName != null){
            for(String street : arrayStreetName){
                convertedStreetFormat += (street != null ? street.trim() : street) + "\n";
            }
            return  convertedStreetFormat;
        }else {
            return streetName;
        }

    }

    /**
     *  Undoing the formatting done by getStreetFormatForList
     */
    public static String getRevertStreetFormatForList(String streetName){

        String convertedStreetFormat = "";

        // Each newline becomes a space and the commas are not put back, so "Main
        // St\nSpringfield\n" becomes "Main St Springfield " with a trailing space; null gives the
        // fixed text "Could not convert".
        if(streetName != null){
            convertedStreetFormat = streetName.replaceAll("\n", " ");
            return convertedStreetFormat;
        }else {
            return "Could not convert";
        }
    }

    public void parkingMessage( Context context){
        GeneralListener generalListener = new GeneralListener(context
                , 500, 1, 10000 );
        // The listener must be started here so it can collect a position during the 10000 ms
        // before the task below reads it.
        generalListener.init();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // This position is what the notification, the saved pin and the log entry all use.
                Position lastPosition = generalListener.getPosition();

                postMessageParked( context,
                        lastPosition);

                Data settingsData = DataHandler.readDataFromFile(context, DataTracker.SETTINGS);
                DataCollectorSettings dataCollectorSettings = new DataCollectorSettings(settingsData);

                if(Options.ON.name().equalsIgnoreCase(dataCollectorSettings.getSound())) {
                    SoundPlayer soundPlayer = new SoundPlayer();
                    // This uses the one-argument playSound, while the timer passes the timerunout
                    // sound explicitly.
                    soundPlayer.playSound(context);
                }
            }
        }, 10000);
    }
}
