package com.oblerio.whereismycar.model;

/**
 * Each constant carries a fixed int code, read through getActionType. NONE is 0.
 */
public enum ActionType {
    PARK(1),
    REMOVEPARKING(2),
    PARKED(3),
    HASBEENPARKED(4),
    NONE(0);

    private final int actionType;

    ActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }
}
