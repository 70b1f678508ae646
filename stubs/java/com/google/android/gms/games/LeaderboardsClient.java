// Stand-in for Google Play Games Services v2 (play-services-games-v2, served only as an AAR): leaderboards; scores
// are recorded in PlayGames for the signed-in player.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    /** The stand-in's own action for the screen listing all leaderboards (the service's screen, not the app's). */
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.STAND_IN_SHOW_ALL_LEADERBOARDS";

    LeaderboardsClient() {}

    /** Fire and forget, as in the service: ignored when no one is signed in. */
    public void submitScore(String leaderboardId, long score) {
        PlayGames.recordScore(leaderboardId, score);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        if (PlayGames.player() == null)
            return Task.forException(PlayGames.signInRequired());
        return Task.forResult(new Intent(ACTION_SHOW_ALL_LEADERBOARDS));
    }
}
