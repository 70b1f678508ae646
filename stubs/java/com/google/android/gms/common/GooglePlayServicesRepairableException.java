// Stand-in for Google Play services' GooglePlayServicesRepairableException (play-services-basement, served only as
// an AAR): Play services are present but need the user to repair them (update, enable).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    /** Service side: Play services answer that they need repairing, with the status that says why. */
    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg) {
        super(connectionStatusCode + ": " + msg);
    }
}
