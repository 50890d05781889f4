// Stand-in for Google Play services' fused location API (not available here): receives fixes.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
