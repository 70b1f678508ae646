// Stand-in for Google Play services' ResolvableApiException (play-services-base, served only as an AAR): a failure
// that the user can resolve through a screen that the service provides.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException {
    private final Intent m_resolution;

    /** Service side: the failure, with the intent of the screen on which the user would resolve it. */
    public ResolvableApiException(int statusCode, String statusMessage, Intent resolution) {
        super(statusCode, statusMessage);
        m_resolution = resolution;
    }

    /** Starts the resolution screen; its result comes back to the activity's onActivityResult under requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (m_resolution == null)
            throw new IntentSender.SendIntentException("no resolution for status " + getStatusCode());
        // Starts a plain Intent; the library sends the resolution's PendingIntent through
        // startIntentSenderForResult.
        activity.startActivityForResult(new Intent(m_resolution), requestCode);
    }
}
