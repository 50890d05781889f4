package com.oblerio.whereismycar.model;

/**
 * Each constant maps to a step of -1, 0 or +1 through getStatusType.
 */
public enum CounterType {
    NEUTRAL(0),
    MINUS(-1),
    PLUS(1);

    private final int statusType;

    CounterType(int statusType) {
        this.statusType = statusType;
    }

    public int getStatusType() {
        return statusType;
    }
}
