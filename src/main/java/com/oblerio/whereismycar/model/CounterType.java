package com.oblerio.whereismycar.model;

/**
 * Each constant maps to a step of -1, 0 or +1 through getCounterType.
 */
public enum CounterType {
    NEUTRAL(0),
    MINUS(-1),
    PLUS(1);

    private final int counterType;

    CounterType(int counterType) {
        this.counterType = counterType;
    }

    public int getCounterType() {
        return counterType;
    }
}
