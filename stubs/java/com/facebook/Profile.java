// Stand-in for the Facebook SDK (served only as an AAR): the logged-in user's profile; trackers hear of its changes.
package com.facebook;

import android.net.Uri;

import java.util.Objects;

public final class Profile {
    private static Profile s_current;

    private final String m_id;
    private final String m_name;

    /**
     * Only id and name are taken here, unlike the SDK's Profile, which also takes first, middle
     * and last names and a link.
     */
    public Profile(String id, String name) {
        m_id = id;
        m_name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return s_current;
    }

    /** A change (and only a change) is broadcast to the tracking ProfileTrackers. */
    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = s_current;
            if (Objects.equals(old, profile))
                return;
            s_current = profile;
        }
        ProfileTracker.broadcast(old, profile);
    }

    public String getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    /** The Graph API picture endpoint of this user, at the size asked. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/").buildUpon()
                .appendPath(m_id).appendPath("picture")
                .appendQueryParameter("width", String.valueOf(Math.max(width, 0)))
                .appendQueryParameter("height", String.valueOf(Math.max(height, 0)))
                .build();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Profile))
            return false;
        Profile p = (Profile) o;
        return Objects.equals(m_id, p.m_id) && Objects.equals(m_name, p.m_name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_name);
    }

    /** Tests: no current profile, without a broadcast. */
    static synchronized void resetForTests() {
        s_current = null;
    }
}
