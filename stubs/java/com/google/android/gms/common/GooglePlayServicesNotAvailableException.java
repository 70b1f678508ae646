// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (play-services-basement, served only as
// an AAR): Play services are missing or unusable on the device.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        // No errorCode field here, unlike the library.
        super("Google Play services not available: " + errorCode);
    }
}
