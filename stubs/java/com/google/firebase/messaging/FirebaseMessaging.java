// Stand-in for Firebase Cloud Messaging (firebase-messaging, served only as an AAR): the device's push token, made
// once as a random UUID, or a failure that the run sets.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging s_instance;
    private static Exception s_tokenFailure;
    private String m_token;

    private FirebaseMessaging() {}

    public static synchronized FirebaseMessaging getInstance() {
        if (s_instance == null)
            s_instance = new FirebaseMessaging();
        return s_instance;
    }

    /** The same token on every call, until reset; fails while the run has set a failure. */
    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            if (s_tokenFailure != null)
                return Task.forException(s_tokenFailure);
            if (m_token == null)
                m_token = UUID.randomUUID().toString();
            return Task.forResult(m_token);
        }
    }

    // ---- The run's side: plays the messaging service. ----

    /** Service side: getToken fails with this exception (null: it succeeds). */
    public static synchronized void setTokenFailure(Exception failure) {
        s_tokenFailure = failure;
    }

    /** For tests: a new instance (so a new token), no failure. */
    public static synchronized void reset() {
        s_instance = null;
        s_tokenFailure = null;
    }
}
