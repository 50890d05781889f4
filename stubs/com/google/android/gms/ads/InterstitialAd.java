// Stand-in for Google Mobile Ads (an ad service, not available here): a full-screen ad that keeps
// its ad unit id and request; no ad is served, so it never loads or shows. The last one asked to
// load is kept, as the service's record of requests.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private static InterstitialAd lastRequested;

    private String adUnitId;
    private AdListener adListener;
    private AdRequest adRequest;

    public InterstitialAd(Context context) {
    }

    public static InterstitialAd getLastRequested() {
        return lastRequested;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        adRequest = request;
        lastRequested = this;
    }

    public void show() {
    }
}
