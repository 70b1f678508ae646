// Stand-in for Google Play Games Services v2 (play-services-games-v2, served only as an AAR): a page of players.
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

public class PlayerBuffer {
    private final List<Player> m_players;

    PlayerBuffer(List<Player> players) {
        m_players = new ArrayList<>(players);
    }

    public int getCount() {
        return m_players.size();
    }

    public Player get(int position) {
        return m_players.get(position);
    }

    /** Frees the page: it holds no players after this. */
    public void release() {
        m_players.clear();
    }
}
