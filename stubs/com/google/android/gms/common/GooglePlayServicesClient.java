package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for Google Play services (not served for this API): the callbacks of a client of the
 * services.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
