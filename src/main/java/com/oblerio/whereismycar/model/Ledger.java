/*
 * Keeps a list of Pin objects and a list of MarkerCircle objects, both starting empty. The getters
 * return the live lists, so callers can add to them directly; the setters replace a list entirely.
 */
package com.oblerio.whereismycar.model;

import java.util.ArrayList;
import java.util.List;

public class Ledger {
    private List<Pin> ledgerPin = new ArrayList<>();
    private List<MarkerCircle> ledgerMarkerCircles = new ArrayList<>();

    public List<Pin> getLedgerPin() {
        return ledgerPin;
    }

    public void setLedgerPin(List<Pin> ledgerPin) {
        this.ledgerPin = ledgerPin;
    }

    public List<MarkerCircle> getLedgerMarkerCircles() {
        return ledgerMarkerCircles;
    }

    public void setLedgerMarkerCircles(List<MarkerCircle> ledgerMarkerCircles) {
        this.ledgerMarkerCircles = ledgerMarkerCircles;
    }
}
