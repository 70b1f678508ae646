// Stand-in for the Facebook SDK (served only as an AAR): hears of changes to the current Profile while tracking.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks from construction until stopTracking. A change is delivered later, posted to the main looper, to the
 * trackers that were tracking when it happened and still are.
 */
public abstract class ProfileTracker {
    private static final List<ProfileTracker> s_tracking = new ArrayList<>();

    public ProfileTracker() {
        synchronized (s_tracking) {
            s_tracking.add(this);
        }
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    /**
     * Tracking can't be resumed here, as the SDK's startTracking would do after a stop.
     */
    public void stopTracking() {
        synchronized (s_tracking) {
            s_tracking.remove(this);
        }
    }

    public boolean isTracking() {
        synchronized (s_tracking) {
            return s_tracking.contains(this);
        }
    }

    static void broadcast(Profile oldProfile, Profile currentProfile) {
        List<ProfileTracker> receivers;
        synchronized (s_tracking) {
            receivers = new ArrayList<>(s_tracking);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ProfileTracker tracker : receivers)
                if (tracker.isTracking())
                    tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        });
    }

    /** Tests: no tracker is tracking any more. */
    static void resetForTests() {
        synchronized (s_tracking) {
            s_tracking.clear();
        }
    }
}
