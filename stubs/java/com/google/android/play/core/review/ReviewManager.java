// Stand-in for Play In-App Review (play review library, served only as an AAR): requests and launches the review
// flow; each call's outcome is what the run set (success by default), and launched flows are counted.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.Objects;

public class ReviewManager {
    private static Exception s_requestFailure;
    private static Exception s_launchFailure;
    private static int s_requests = 0;
    private static int s_launches = 0;

    /**
     * A class here; the library's ReviewManager is an interface.
     */
    ReviewManager() {}

    public Task<ReviewInfo> requestReviewFlow() {
        synchronized (ReviewManager.class) {
            if (s_requestFailure != null)
                return Task.forException(s_requestFailure);
            return Task.forResult(new ReviewInfo(++s_requests));
        }
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Objects.requireNonNull(activity, "activity");
        Objects.requireNonNull(reviewInfo, "reviewInfo");
        synchronized (ReviewManager.class) {
            if (s_launchFailure != null)
                return Task.forException(s_launchFailure);
            // Only counts the launch; the library shows the review card, or may silently skip it,
            // and its success says nothing of whether it showed.
            ++s_launches;
            return Task.forResult(null);
        }
    }

    // ---- The run's side: plays the store. ----

    /** Service side: requestReviewFlow fails with this exception (null: it succeeds). */
    public static synchronized void setRequestFailure(Exception failure) {
        s_requestFailure = failure;
    }

    /** Service side: launchReviewFlow fails with this exception (null: it succeeds). */
    public static synchronized void setLaunchFailure(Exception failure) {
        s_launchFailure = failure;
    }

    /** Service side: how many review flows were launched successfully. */
    public static synchronized int launchedFlows() {
        return s_launches;
    }

    /** For tests: both calls succeed, nothing counted. */
    public static synchronized void reset() {
        s_requestFailure = null;
        s_launchFailure = null;
        s_requests = 0;
        s_launches = 0;
    }
}
