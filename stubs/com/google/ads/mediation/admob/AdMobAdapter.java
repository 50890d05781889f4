// Stand-in for the AdMob mediation adapter (Google Mobile Ads, not available here): only the key
// under which a request carries AdMob's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
