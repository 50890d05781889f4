// Stand-in for Google Mobile Ads (an ad service, not available here): ad events; the stand-in
// serves no ad, so none is reported.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
