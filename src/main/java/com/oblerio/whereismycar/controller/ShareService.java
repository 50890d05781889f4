package com.oblerio.whereismycar.controller;

import android.content.Intent;

/**
 * Builds the ACTION_SEND text intents that share a place: the subject, the place names and the
 * coordinates.
 */
public class ShareService {

    public Intent sharePin(String name, double latitude, double longitude, String subject) {
        return shareText(subject, subject + ": " + name + " (" + latitude + ", " + longitude + ")");
    }

    /**
     * Shares the user's position and the parked car's together, each under its own subject.
     */
    public Intent shareAll(String userSubject, String vehicleSubject, String vehicleName,
                           double userLatitude, double userLongitude,
                           double vehicleLatitude, double vehicleLongitude) {
        String text = userSubject + ": (" + userLatitude + ", " + userLongitude + ")\n"
                + vehicleSubject + ": " + vehicleName + " (" + vehicleLatitude + ", " + vehicleLongitude + ")";
        return shareText(userSubject + ", " + vehicleSubject, text);
    }

    private Intent shareText(String subject, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        return sendIntent;
    }
}
