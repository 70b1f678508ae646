// Stand-in for the Facebook SDK (served only as an AAR): SDK initialisation and its request-code offset.
package com.facebook;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

public final class FacebookSdk {
    /** The offset used when sdkInitialize names none (0xface). */
    public static final int DEFAULT_CALLBACK_REQUEST_CODE_OFFSET = 0xface;

    private static boolean s_initialized = false;
    private static int s_offset = DEFAULT_CALLBACK_REQUEST_CODE_OFFSET;

    private FacebookSdk() {
    }

    public static synchronized boolean isInitialized() {
        return s_initialized;
    }

    /** The SDK's activities report back with request codes from this offset up; it can't change once set. */
    public static synchronized void sdkInitialize(Context context, int callbackRequestCodeOffset) {
        if (s_initialized && callbackRequestCodeOffset != s_offset)
            throw new FacebookException("The callback request code offset can't be updated once the SDK is initialized.");
        if (callbackRequestCodeOffset < 0)
            throw new FacebookException("The callback request code offset can't be negative.");
        s_offset = callbackRequestCodeOffset;
        s_initialized = true;
    }

    /**
     * Before sdkInitialize this returns the default offset here, whereas the SDK throws because it
     * has not been initialized.
     */
    public static synchronized int getCallbackRequestCodeOffset() {
        return s_offset;
    }

    /** Tests: forget everything the Facebook stand-ins hold (SDK, token, profile, login, graph, links, logs, dialogs). */
    public static void resetForTests() {
        synchronized (FacebookSdk.class) {
            s_initialized = false;
            s_offset = DEFAULT_CALLBACK_REQUEST_CODE_OFFSET;
        }
        AccessToken.setCurrentAccessToken(null);
        Profile.resetForTests();
        ProfileTracker.resetForTests();
        LoginManager.resetForTests();
        GraphRequest.resetForTests();
        AppLinkData.resetForTests();
        AppEventsLogger.resetForTests();
        GameRequestDialog.resetForTests();
        ShareDialog.resetForTests();
    }
}
