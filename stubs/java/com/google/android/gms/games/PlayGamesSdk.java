// Stand-in for Google Play Games Services v2 (play-services-games-v2, served only as an AAR): SDK initialization.
package com.google.android.gms.games;

import android.content.Context;

import java.util.Objects;

public final class PlayGamesSdk {
    private static boolean s_initialized = false;

    private PlayGamesSdk() {}

    public static synchronized void initialize(Context context) {
        Objects.requireNonNull(context, "context");
        s_initialized = true;
    }

    /** Service side: whether the app has initialized the SDK. */
    public static synchronized boolean isInitialized() {
        return s_initialized;
    }

    /** For tests: not initialized (PlayGames.reset calls this). */
    public static synchronized void reset() {
        s_initialized = false;
    }
}
