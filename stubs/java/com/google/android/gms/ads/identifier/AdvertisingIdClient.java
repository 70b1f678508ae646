// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier, served only as an AAR): the
// device's advertising id, made once as a random UUID and kept in the app's preferences; the user's limit-ad-tracking
// choice is set by the run.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PREFS = "com.google.android.gms.ads.identifier.stand_in";
    private static final String KEY_ID = "advertising_id";
    private static boolean s_limitAdTracking = false;

    private AdvertisingIdClient() {}

    /** Fails when Play services are not available (GoogleApiAvailability's status, as the run set it). */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Any thread may call this here, unlike Play services, which throws IllegalStateException
        // when it is called on the main thread.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS)
            throw new GooglePlayServicesNotAvailableException(status);
        synchronized (AdvertisingIdClient.class) {
            // The id is kept per app here, whereas the real advertising id is one per device,
            // shared by all apps.
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return new Info(id, s_limitAdTracking);
        }
    }

    public static final class Info {
        private final String m_id;
        private final boolean m_limitAdTracking;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            m_id = advertisingId;
            m_limitAdTracking = limitAdTrackingEnabled;
        }

        public String getId() {
            return m_id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return m_limitAdTracking;
        }
    }

    // ---- The run's side: plays the user's device settings. ----

    /** Service side: the user has chosen to limit ad tracking (or not). */
    public static synchronized void setLimitAdTrackingEnabled(boolean enabled) {
        s_limitAdTracking = enabled;
    }

    /** For tests: ad tracking not limited (the id stays in the app's preferences). */
    public static synchronized void reset() {
        s_limitAdTracking = false;
    }
}
