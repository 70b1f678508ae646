/*
 * Exposes an abstract analytics API backed by one lazily created AnalyticsImpl. getInstance uses
 * double-checked locking on the volatile field, so that object is built once even when several
 * threads make the first call together.
 */
package games.my.mrgs.analytics;

import androidx.annotation.NonNull;

import games.my.mrgs.analytics.internal.AnalyticsImpl;

import java.util.Map;

public abstract class MRGSAnalytics {
    public static volatile AnalyticsImpl instance;

    @NonNull
    public static MRGSAnalytics getInstance() {
        AnalyticsImpl instance = MRGSAnalytics.instance;
        if (instance == null) {
            synchronized (MRGSAnalytics.class) {
                instance = MRGSAnalytics.instance;
                if (instance == null) {
                    MRGSAnalytics.instance = instance = new AnalyticsImpl();
                }
            }
        }
        return instance;
    }

    @NonNull
    public abstract MRGSAppsFlyer getAppsFlyer();

    public abstract void sendEvent(@NonNull String eventName, Map<String, Object> params);
}
