// Stand-in for Google Play services' GoogleApiAvailability (play-services-base, served only as an AAR): answers the
// status of Play services on the device, SUCCESS unless the run has set another.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static int s_status = ConnectionResult.SUCCESS;

    private GoogleApiAvailability() {}

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        if (context == null)
            throw new NullPointerException("context");
        // Answers whatever setStatus last set, SUCCESS by default; the library checks the device's
        // Play services package instead.
        return status();
    }

    // ---- The run's side: plays the device's Play services. ----

    /** Service side: the status that the device's Play services answer (a ConnectionResult code). */
    public static synchronized void setStatus(int status) {
        s_status = status;
    }

    /** Service side: the status currently answered. */
    public static synchronized int status() {
        return s_status;
    }

    /** For tests: back to SUCCESS. */
    public static synchronized void reset() {
        s_status = ConnectionResult.SUCCESS;
    }
}
