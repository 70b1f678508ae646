// Stand-in for Google Play services' ConnectionResult (play-services-basement, served only as an AAR): status codes.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    /** For the run's side: the status to give GoogleApiAvailability.setStatus when Play services are missing. */
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {}
}
