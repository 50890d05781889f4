/*
 * Two bare labels, LOGDATA and SETTINGS, with no fields.
 */
package com.oblerio.whereismycar.model;

public enum DataTracker {
    LOGDATA,
    SETTINGS
}
