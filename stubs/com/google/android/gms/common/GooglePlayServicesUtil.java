package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services (not served for this API): the services are always present
 * here.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
