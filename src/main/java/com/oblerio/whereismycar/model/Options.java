/*
 * Names used both as map keys, such as SOUND, and as stored values, such as ON.
 */
package com.oblerio.whereismycar.model;

public enum Options {
    DATE,
    TIME,
    STREETADDRESS,
    LATITUDE,
    LONGITUDE,
    SOUND,
    ON,
    OFF,
    MAP_TYPE,
    BLUETOOTH_SETTING,
    NORMAL,
    SATELLITE,
    TERRAIN,
    HYBRID,
    LOG_SETTING,
    TIMER,
    STARTEDONCE,
    YES,
    NO,
}
