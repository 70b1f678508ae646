// Stand-in for Firebase Analytics (firebase-analytics, served only as an AAR): one instance per app, recording the
// user id, the logged events (while collection is enabled), the consent given and the collection flag.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public final class FirebaseAnalytics {
    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    /** Service side: one logged event, its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final Map<Context, FirebaseAnalytics> s_instances = new WeakHashMap<>();

    private String m_userId;
    private final List<LoggedEvent> m_events = new ArrayList<>();
    private final EnumMap<ConsentType, ConsentStatus> m_consent = new EnumMap<>(ConsentType.class);
    private boolean m_collectionEnabled = true;

    private FirebaseAnalytics() {}

    /** The app's one instance (keyed by the application context). */
    public static FirebaseAnalytics getInstance(Context context) {
        Objects.requireNonNull(context, "context");
        // One instance per application context; the library keeps one instance for the whole
        // process.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (s_instances) {
            return s_instances.computeIfAbsent(app, k -> new FirebaseAnalytics());
        }
    }

    public synchronized void setUserId(String id) {
        m_userId = id;
    }

    /** Recorded only while collection is enabled, as the service drops events otherwise. */
    public synchronized void logEvent(String name, Bundle params) {
        if (m_collectionEnabled)
            m_events.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /** Updates the given types; types not in the map keep their status. */
    public synchronized void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        m_consent.putAll(consentSettings);
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        m_collectionEnabled = enabled;
    }

    // ---- The run's side: reads what the service received. ----

    /** Service side: the user id last set (null if none). */
    public synchronized String userId() {
        return m_userId;
    }

    /** Service side: the events logged, in order. */
    public synchronized List<LoggedEvent> loggedEvents() {
        return new ArrayList<>(m_events);
    }

    /** Service side: the consent status of each type that was set. */
    public synchronized Map<ConsentType, ConsentStatus> consent() {
        return new EnumMap<>(m_consent);
    }

    /** Service side: whether analytics collection is enabled (it is until the app disables it). */
    public synchronized boolean isCollectionEnabled() {
        return m_collectionEnabled;
    }

    /** For tests: forgets every app's instance. */
    public static void reset() {
        synchronized (s_instances) {
            s_instances.clear();
        }
    }
}
