/*
 * Entry points for tracking. trackEvent checks an event, builds a new EventSender on the shared
 * EventStorage, and passes both inside a TrackEventCallback to the device's open UDID lookup.
 * trackUserProfile stamps a profile with the current user id and time, wraps the profile's JSON in
 * an event for the profile endpoint, and appends it to the storage's per-endpoint list under a
 * lock before persisting that list. Both methods handle bad input by writing a log line and
 * returning.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;

import games.my.mrgs.CryptoHelper;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only holder; the private constructor blocks instantiation.
 */
public final class MRGSTracker {

    private MRGSTracker() {
    }

    //----------------------------------------------------
    // Public API
    //----------------------------------------------------

    public static void trackEvent(@NonNull MRGSTrackerEvent event) {
        final EventStorage storage = EventStorage.getInstance();
        MRGSLog.vp("MRGSTracker trackEvent: " + event);

        if (event == null) {
            MRGSLog.vp("MRGSTracker trackEvent, failed: event cannot be null");
            return;
        }

        if (FileUtils.isEmpty(event.endpoint)) {
            MRGSLog.vp("MRGSTracker trackEvent, failed: event's endpoint cannot be null or empty");
            return;
        }

        final EventSender sender = new EventSender(storage);

        // Nothing is stored or sent here directly; the event and the sender travel inside the
        // callback given to getOpenUDID.
        MRGSDevice.getInstance().getOpenUDID(new TrackEventCallback(event, sender));
    }

    /**
     * Tracks the profile of the user currently set in {@link MRGSUsers}.
     *
     * @param profile the profile; its user id is taken from {@link MRGSUsers}.
     */
    public static void trackUserProfile(@NonNull MRGSTrackerUserProfile profile) {
        final EventStorage storage = EventStorage.getInstance();
        MRGSLog.vp("MRGSTracker trackUserProfile: " + profile);

        if (profile == null) {
            MRGSLog.vp("MRGSTracker trackUserProfile, failed: profile cannot be null");
            return;
        }

        final String userId = MRGSUsers.getInstance().getCurrentUserId();
        if (FileUtils.isEmpty(userId)) {
            MRGSLog.vp("MRGSTracker trackUserProfile, failed: user id wasn't set with MRGSUsers");
            return;
        }

        // Mutates the caller's profile, so the user id and update time are in place before toJson
        // reads them.
        profile.setUserId(userId);
        profile.setUpdateTime(CryptoHelper.currentTime());

        try {
            final String data = profile.toJson().toString();
            final MRGSTrackerEvent event = new MRGSTrackerEvent("/event/custom/profile/", data);

            if (EventStorage.isValid(event)) {
                // Get-or-create, append and persist all run under the map's monitor, so code that
                // locks the same map sees the list change as one step.
                synchronized (storage.eventsByEndpoint) {
                    final String key = ParamUtils.keyFor(event.endpoint);

                    List<MRGSTrackerEvent> events = storage.eventsByEndpoint.get(key);
                    if (events == null) {
                        events = new ArrayList<>();
                        storage.eventsByEndpoint.put(key, events);
                    }

                    events.add(event);
                    storage.persist(events);
                }
            }
        } catch (Exception e) {
            // Also catches the IllegalArgumentException the event constructor throws and any
            // failure from the profile's toJson, so the caller never sees an exception.
            MRGSLog.vp("MRGSTracker trackUserProfile, failed: " + e);
        }
    }

}
