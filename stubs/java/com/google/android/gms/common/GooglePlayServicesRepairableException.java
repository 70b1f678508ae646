// Stand-in for Google Play services' GooglePlayServicesRepairableException (play-services-basement, served only as
// an AAR): Play services are present but need the user to repair them (update, enable).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
