package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location API (not served for this API): receives the fixes
 * of a {@link LocationClient}.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
