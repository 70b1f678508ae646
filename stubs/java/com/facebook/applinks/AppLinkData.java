// Stand-in for the Facebook SDK (served only as an AAR): the deferred app link, as the run set it.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static Uri s_deferredTarget;

    private final Uri m_targetUri;

    private AppLinkData(Uri targetUri) {
        m_targetUri = targetUri;
    }

    /** Answers later, posted to the main looper, with the link the run set, or null when there is none. */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        if (context == null || completionHandler == null)
            throw new IllegalArgumentException("context and completionHandler are required");
        Uri target;
        synchronized (AppLinkData.class) {
            target = s_deferredTarget;
        }
        AppLinkData data = target == null ? null : new AppLinkData(target);
        new Handler(Looper.getMainLooper()).post(() -> completionHandler.onDeferredAppLinkDataFetched(data));
    }

    public Uri getTargetUri() {
        return m_targetUri;
    }

    @Override
    public String toString() {
        return "AppLinkData{targetUri=" + m_targetUri + "}";
    }

    /** Service side: the install came through this deferred link; null for none. */
    public static synchronized void simulateDeferredAppLink(Uri targetUri) {
        s_deferredTarget = targetUri;
    }

    /** Tests: no link. */
    public static synchronized void resetForTests() {
        s_deferredTarget = null;
    }
}
