/*
 * Lists status steps, each with a fixed int code from 1 to 8, and NONE with 0.
 */
package com.oblerio.whereismycar.model;

public enum StatusType {
    INIT(1),
    GETPOSITIONANDPARK(2),
    ACTION(3),
    UPDATE(4),
    PARKED(5),
    UPDATECAR(6),
    UPDATELOCATION(7),
    CLEAR(8),
    NONE(0);

    private final int statusType;

    StatusType(int statusType) {
        this.statusType = statusType;
    }

    public int getStatusType() {
        return statusType;
    }
}
