// Stand-in for the AppLovin SDK (served only as an AAR): one SDK instance whose initialization completes on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

/**
 * initializeSdk returns at once; as with the real service, the callback comes later: it is posted to the main
 * looper, so a test sees the state before it until it lets the main looper run (Robolectric: idle it).
 */
public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk s_instance;
    /** Bumped by serviceReset so that an init callback posted before it is dropped. */
    private static int s_generation;

    private AppLovinSdkSettings m_settings;
    private String m_mediationProvider;
    private int m_debuggerShown;

    private AppLovinSdk(AppLovinSdkSettings settings) {
        m_settings = settings;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (s_instance == null)
            s_instance = new AppLovinSdk(new AppLovinSdkSettings(context));
        return s_instance;
    }

    /** The one instance, now with these settings (the latest given win). */
    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = getInstance(context);
        sdk.m_settings = settings;
        return sdk;
    }

    public synchronized AppLovinSdkSettings getSettings() { return m_settings; }

    public synchronized void setMediationProvider(String provider) { m_mediationProvider = provider; }

    /**
     * Only counts the calls; the AppLovin SDK opens its mediation debugger screen.
     */
    public synchronized void showMediationDebugger() { m_debuggerShown++; }

    /**
     * Posts the callback with an empty configuration and does nothing else, where the AppLovin SDK
     * first fetches its configuration from its servers.
     */
    public void initializeSdk(SdkInitializationListener listener) {
        final int generation;
        synchronized (AppLovinSdk.class) {
            generation = s_generation;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (AppLovinSdk.class) {
                if (generation != s_generation)
                    return;
            }
            if (listener != null)
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    // ---- Service side (not called by the app): what the SDK was told, for runs and tests ----

    public synchronized String serviceMediationProvider() { return m_mediationProvider; }

    public synchronized int serviceMediationDebuggerShownCount() { return m_debuggerShown; }

    /** Service side: forgets the SDK, consent and every ad unit and given ad (tests call it between cases). */
    public static void serviceReset() {
        synchronized (AppLovinSdk.class) {
            s_instance = null;
            s_generation++;
        }
        AppLovinPrivacySettings.serviceReset();
        MaxRewardedAd.serviceReset();
        MaxInterstitialAd.serviceReset();
    }
}
