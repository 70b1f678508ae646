// Stand-in for Google Play Games Services v2 (play-services-games-v2, served only as an AAR): achievements; unlocks
// are recorded in PlayGames for the signed-in player.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    /** The stand-in's own action for the achievements screen (the service's screen, not the app's). */
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.STAND_IN_SHOW_ACHIEVEMENTS";

    AchievementsClient() {}

    /** Fire and forget, as in the service: ignored when no one is signed in. */
    public void unlock(String id) {
        PlayGames.recordUnlock(id);
    }

    public Task<Intent> getAchievementsIntent() {
        if (PlayGames.player() == null)
            return Task.forException(PlayGames.signInRequired());
        return Task.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
