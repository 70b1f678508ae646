// Stand-in for Google Play Games Services v2 (play-services-games-v2, served only as an AAR): SDK initialization.
package com.google.android.gms.games;

import android.content.Context;

import java.util.Objects;

public final class PlayGamesSdk {
    private PlayGamesSdk() {}

    public static void initialize(Context context) {
        // Only checks context, unlike the library, which sets up the SDK.
        Objects.requireNonNull(context, "context");
    }
}
