package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (not served for this API): the result of a connection
 * attempt.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
