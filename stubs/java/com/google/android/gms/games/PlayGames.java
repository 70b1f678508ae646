// Stand-in for Google Play Games Services v2 (play-services-games-v2, served only as an AAR): the entry point to the
// clients, and the service's state in memory: who is signed in, what the sign-in screen answers, friends, and the
// scores and achievements recorded for each player. Signed out until the run signs a player in.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class PlayGames {
    /** The status code of a call that needs a signed-in player (CommonStatusCodes.SIGN_IN_REQUIRED). */
    static final int SIGN_IN_REQUIRED = 4;

    private static Player s_player;
    private static Player s_signInAnswer;
    private static ApiException s_signInFailure;
    private static ApiException s_currentPlayerFailure;
    private static List<Player> s_friends = new ArrayList<>();
    private static ApiException s_friendsFailure;
    private static final Map<String, Map<String, List<Long>>> s_scores = new HashMap<>();
    private static final Map<String, Set<String>> s_achievements = new HashMap<>();

    private PlayGames() {}

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        Objects.requireNonNull(activity, "activity");
        // A fresh client on every call, holding nothing of the activity and reading the shared
        // static state below; the library's clients work through the given activity.
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        Objects.requireNonNull(activity, "activity");
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        Objects.requireNonNull(activity, "activity");
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        Objects.requireNonNull(activity, "activity");
        return new LeaderboardsClient();
    }

    static ApiException signInRequired() {
        return new ApiException(SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED");
    }

    // ---- Used by the clients. ----

    static synchronized Player player() {
        return s_player;
    }

    /** The interactive sign-in: fails as the run set, or signs in the player the run named (null: the user cancels). */
    static synchronized Player interactiveSignIn() throws ApiException {
        // No screen is shown: a set failure is thrown first, and a player already signed in stays
        // signed in, so the sign-in answer only counts while signed out; the library shows the
        // service's sign-in screen instead.
        if (s_signInFailure != null)
            throw s_signInFailure;
        if (s_player == null)
            s_player = s_signInAnswer;
        return s_player;
    }

    static synchronized ApiException currentPlayerFailure() {
        return s_currentPlayerFailure;
    }

    static synchronized ApiException friendsFailure() {
        return s_friendsFailure;
    }

    static synchronized List<Player> friends() {
        return new ArrayList<>(s_friends);
    }

    static synchronized void recordScore(String leaderboardId, long score) {
        // Every submitted score is kept in memory per player, low ones included; the library sends
        // scores to the Play Games servers.
        if (s_player != null)
            s_scores.computeIfAbsent(s_player.getPlayerId(), k -> new HashMap<>())
                    .computeIfAbsent(leaderboardId, k -> new ArrayList<>()).add(score);
    }

    static synchronized void recordUnlock(String achievementId) {
        if (s_player != null)
            s_achievements.computeIfAbsent(s_player.getPlayerId(), k -> new LinkedHashSet<>()).add(achievementId);
    }

    // ---- The run's side: plays the user and the service. ----

    /** Service side: the player is already signed in on the device (a returning user), or null to sign out. */
    public static synchronized void signInPlayer(Player player) {
        // None of these setters and readers exist in the library; they decide what the clients
        // above answer and report what they were given.
        s_player = player;
    }

    /** Service side: who signs in on the interactive sign-in screen; null means the user cancels it. */
    public static synchronized void setSignInAnswer(Player player) {
        s_signInAnswer = player;
    }

    /** Service side: the interactive sign-in fails with this exception (null: it doesn't fail). */
    public static synchronized void setSignInFailure(ApiException failure) {
        s_signInFailure = failure;
    }

    /** Service side: getCurrentPlayer fails with this exception even when signed in (null: it doesn't fail). */
    public static synchronized void setCurrentPlayerFailure(ApiException failure) {
        s_currentPlayerFailure = failure;
    }

    /** Service side: the signed-in player's friends, in the order the service lists them. */
    public static synchronized void setFriends(List<Player> friends) {
        s_friends = new ArrayList<>(friends);
    }

    /** Service side: loading friends fails with this exception (null: it doesn't fail). */
    public static synchronized void setFriendsFailure(ApiException failure) {
        s_friendsFailure = failure;
    }

    /** Service side: the scores submitted by the player to the leaderboard, in order. */
    public static synchronized List<Long> submittedScores(String playerId, String leaderboardId) {
        Map<String, List<Long>> boards = s_scores.get(playerId);
        List<Long> scores = boards == null ? null : boards.get(leaderboardId);
        return scores == null ? Collections.emptyList() : new ArrayList<>(scores);
    }

    /** Service side: the achievements that the player has unlocked, in the order they were unlocked. */
    public static synchronized Set<String> unlockedAchievements(String playerId) {
        Set<String> ids = s_achievements.get(playerId);
        return ids == null ? Collections.emptySet() : new LinkedHashSet<>(ids);
    }

    /** For tests: signed out, no sign-in answer, no friends, no failures, nothing recorded. */
    public static synchronized void reset() {
        s_player = null;
        s_signInAnswer = null;
        s_signInFailure = null;
        s_currentPlayerFailure = null;
        s_friends = new ArrayList<>();
        s_friendsFailure = null;
        s_scores.clear();
        s_achievements.clear();
    }
}
