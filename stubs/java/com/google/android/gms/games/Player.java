// Stand-in for Google Play Games Services v2 (play-services-games-v2, served only as an AAR): a player's profile.
package com.google.android.gms.games;

import android.net.Uri;

import java.util.Objects;

public class Player {
    private final String m_playerId;
    private final String m_displayName;
    private final Uri m_iconImageUri;

    /** Service side: the service's record of a player; iconImageUri is null when the player has no icon. */
    public Player(String playerId, String displayName, Uri iconImageUri) {
        // A public constructor here; the library's Player is an interface that the service
        // implements.
        m_playerId = Objects.requireNonNull(playerId, "playerId");
        m_displayName = displayName;
        m_iconImageUri = iconImageUri;
    }

    public String getPlayerId() {
        return m_playerId;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    public boolean hasIconImage() {
        return m_iconImageUri != null;
    }

    public Uri getIconImageUri() {
        return m_iconImageUri;
    }

    @Override
    public String toString() {
        return "Player{id=" + m_playerId + ", name=" + m_displayName + "}";
    }
}
