/*
 * Bridges Google Play Games Services to the engine: process maps action strings to sign-in, player
 * lookup, score and achievement submission, friend listing and the built-in UI screens. Work that
 * finishes asynchronously answers later through PlatformExtension.nativeResponse under the same
 * action name, so process returns "progress" for those calls. onActivityCreated must run first,
 * because every client is built from the activity it stores. The login chain runs from sign_in,
 * through signIn and handleSignInResult when UI is allowed, to load_player and then
 * process_load_player, which sets the cached player that score, achievement and UI calls require.
 */
package com.jalsatix;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.DRATATIA.Log;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class GPSPlatformExtension  extends PlatformExtension {
    private static final String TAG = "GPGS";
    /**
     * Base for the request codes below, which come out as 9002 to 9005, so each started screen or
     * resolution returns with its own code.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Set only by process_load_player and cleared by stop; null means not signed in, and
     * get_player, send_scores, send_achievements and show_ui(String) check it first.
     */
    private Player m_player = null;
    private Activity m_activity = null;
    private static final int REQUEST_LEADERBOARD = RC_SIGN_IN + 1;
    private static final int REQUEST_ACHIEVEMENTS = RC_SIGN_IN + 2;
    private static final int REQUEST_RESOLVE_FRIENDS = RC_SIGN_IN + 3;
    private static final int REQUEST_RESOLVE_PLAYER = RC_SIGN_IN + 4;

    /**
     * When the sign-in task has already succeeded, returns the outcome at once. Otherwise it
     * attaches a listener and returns true, meaning the answer is pending. The listener also runs
     * for a task that has already failed, so that failure is reported as "failed" through
     * nativeResponse.
     */
    private boolean handleSignInResult(@NotNull Task<AuthenticationResult> task) {
        if (task.isSuccessful()) {
            return processFinishedTask(task);
        } else {
            task.addOnCompleteListener((t) -> {
                        if (!processFinishedTask(t)) {
                            PlatformExtension.nativeResponse("GPSLogin", "failed");
                        }
                    });

            return true;
        }
    }

    /**
     * Fetches the current player asynchronously, and process_load_player sends the final GPSLogin
     * response. A synchronous exception here reports failure immediately.
     */
    private void load_player() {
        try {
            Log.i(TAG, "load_player");
            PlayersClient playersClient = PlayGames.getPlayersClient(m_activity);

            playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(@NotNull Task<Player> task) {
                    process_load_player(task);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "signIn failed: " + e.toString());
            PlatformExtension.nativeResponse("GPSLogin", "failed");
        }
    }

    /**
     * True only when the result is authenticated and player loading has started. A null result, an
     * unauthenticated result or an ApiException returns false and leaves the response to the
     * caller.
     */
    private boolean processFinishedTask(@NotNull Task<AuthenticationResult> task) {
        try {
            AuthenticationResult authenticationResult =
                    task.getResult(ApiException.class);

            if (authenticationResult != null && authenticationResult.isAuthenticated()) {
                load_player();
                return true;
            } else
                Log.e(TAG, "sign_in failed");

        } catch (ApiException apiException) {
            Log.e(TAG, "signIn failed: " + apiException.getStatusCode());
        }
        return false;
    }

    /**
     * Converts the friend buffer into a JSON array of objects with name and id, plus avatar when
     * the player has an icon, and sends it as the GPSGetFriends response. Every failure path still
     * answers, with an empty array.
     */
    private void process_load_friends(Task<AnnotatedData<PlayerBuffer>> task) {
        try {
            AnnotatedData<PlayerBuffer> data = task.getResult(ApiException.class);
            PlayerBuffer buffer = data.get();
            JSONArray friends = new JSONArray();

            int count = buffer.getCount();
            Log.i(TAG, "process_load_friends: " + count);

            for (int i = 0; i < count; ++i) {
                Player player = buffer.get(i);
                JSONObject friend = new JSONObject();
                friend.put("name", player.getDisplayName());
                friend.put("id", player.getPlayerId());

                if (player.hasIconImage()) {
                    String avatar = player.getIconImageUri().toString();
                    friend.put("avatar", avatar);
                }
                friends.put(friend);
            }
            buffer.release();

            PlatformExtension.nativeResponse("GPSGetFriends", friends.toString());

        } catch (ResolvableApiException resolvableApiException) {
            Log.e(TAG, "process_load_friends() failed, resolvable");

            try {
                // Starts the resolution dialog with code 9004, while this call still answers with
                // an empty list right away.
                resolvableApiException.startResolutionForResult(
                        m_activity,
                        REQUEST_RESOLVE_FRIENDS);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            PlatformExtension.nativeResponse("GPSGetFriends", "[]");
        } catch (Exception e) {
            Log.e(TAG, "process_load_friends() failed! " + e.toString());
            PlatformExtension.nativeResponse("GPSGetFriends", "[]");
        }
    }

    /**
     * Stores the loaded player and reports GPSLogin success; a null player or any ApiException
     * reports failed.
     */
    private void process_load_player(Task<Player> task) {
        try {
            m_player = task.getResult(ApiException.class);
            if (m_player == null)
                PlatformExtension.nativeResponse("GPSLogin", "failed");
            else
                PlatformExtension.nativeResponse("GPSLogin", "success");

        } catch (ResolvableApiException resolvableApiException) {
            Log.e(TAG, "signIn failed, resolvable: " + resolvableApiException.toString());

            try {
                // The resolution is started with code 9005, but login is reported as failed at
                // once.
                resolvableApiException.startResolutionForResult(
                        m_activity,
                        REQUEST_RESOLVE_PLAYER);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            PlatformExtension.nativeResponse("GPSLogin", "failed");
        } catch (ApiException e) {
            Log.e(TAG, "signIn failed: " + e.getStatusCode() + "/" + e.getStatusCode());
            PlatformExtension.nativeResponse("GPSLogin", "failed");
        }
    }

    public boolean get_friends() {
        try {
            Log.i(TAG, "get_friends");
            PlayersClient playersClient = PlayGames.getPlayersClient(m_activity);
            // Asks for up to 100 friends per page without forcing a reload, so cached data may
            // come back. Returns true once the request is issued; the list arrives through
            // process_load_friends.
            Task<AnnotatedData<PlayerBuffer>> task = playersClient.loadFriends(100, false);
            if (task.isSuccessful()) {
                process_load_friends(task);
            } else {
                task.addOnCompleteListener(new OnCompleteListener<AnnotatedData<PlayerBuffer>>() {
                    @Override
                    public void onComplete(@NotNull Task<AnnotatedData<PlayerBuffer>> task) {
                        process_load_friends(task);
                    }
                });
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "get_friends() failed! " + e.toString());
        }
        return false;
    }

    /**
     * Returns the cached player as JSON with id, name and an optional avatar. It returns null when
     * not signed in or on a JSON error, and that null lets Activity.processPlatformExtension ask
     * the next extension.
     */
    public String get_player() {
        try {
            if (m_player == null)
                return null;

            JSONObject j_player = new JSONObject();
            j_player.put("id", m_player.getPlayerId());
            j_player.put("name", m_player.getDisplayName());

            if (m_player.hasIconImage()) {
                String avatar = m_player.getIconImageUri().toString();
                j_player.put("avatar", avatar);
            }

            return j_player.toString();
        } catch (Exception e) {
            Log.e(TAG, "get_player() failed! " + e.toString());
            return null;
        }
    }

    public boolean is_available() {
        return true;
    }

    /**
     * Only logs a warning; process still answers GPSLogout with success, and the cached player
     * stays set.
     */
    public void logout() {
        Log.w(TAG, "logOut not supported!");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        m_activity = activity;
        PlayGamesSdk.initialize(m_activity.getApplicationContext());
    }

    /**
     * Unknown actions return null so the dispatcher can try other extensions. GPSLogin with data
     * "force_ui" allows interactive sign-in; any other data only checks for an existing session.
     */
    @Override
    public String process(Activity activity, String action, String data) {

        if (action.equals("GPSLogin")) {
            return (sign_in(data.equals("force_ui")) ? "progress" : "failed");
        }
        else
        if (action.equals("GPSGetPlayer")) {
            return get_player();
        }
        else
        if (action.equals("GPSSendScores")) {
            return (send_scores(data) ? "success" : "failed");
        }
        else
        if (action.equals("GPSSendAchievements")) {
            return (send_achievements(data) ? "success" : "failed");
        }
        if (action.equals("GPSLogout")) {
            logout();
            return "success";
        }
        else
        if (action.equals("GPSGetFriends")) {
            return (get_friends() ? "progress" :   "failed");
        }
        else
        if (action.equals("GPSShowUI")) {
            show_ui(data);
            return "success";
        }

        return null;
    }

    /**
     * Waits for the intent task if needed, then launches the screen with the given request code.
     */
    public void process_ui(Task<Intent> task, int code) {
        if (task.isSuccessful()) {
            show_ui(task, code);
        } else {
            task.addOnCompleteListener(new OnCompleteListener<Intent>() {
                @Override
                public void onComplete(@NonNull Task<Intent> task) {
                    show_ui(task, code);
                }
            });
        }
    }

    /**
     * Expects a JSON object mapping achievement ids to progress values, and only values of 100 or
     * more unlock: {"a":100,"b":40} unlocks only a. A non-numeric value throws and returns false,
     * but keys handled before it stay unlocked.
     */
    public boolean send_achievements(String json) {

        try {
            if (m_player == null)
                return false;

            AchievementsClient achievementsClient = PlayGames.getAchievementsClient(m_activity);
            JSONObject j_achievements = new JSONObject(json);
            Iterator<String> keys = j_achievements.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                long value = j_achievements.getLong(key);

                if (value >= 100) {
                    Log.i(TAG, "send_achievements : " + key);
                    achievementsClient.unlock(key);
                }
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "send_scores() failed! " + e.toString());
        }

        return false;
    }

    /**
     * Expects a JSON object mapping leaderboard ids to scores and submits each one, so {"lb":1500}
     * submits 1500 to lb. True means every submission was issued, not confirmed. An unreadable
     * value stops the loop after the earlier keys were sent.
     */
    public boolean send_scores(String json) {
        try {
            if (m_player == null)
                return false;

            LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(m_activity);
            JSONObject j_scores = new JSONObject(json);
            Iterator<String> keys = j_scores.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                long value = j_scores.getLong(key);

                Log.i(TAG, "send_scores : " + key + "->" + value);
                leaderboardsClient.submitScore(key, value);
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "send_scores() failed! " + e.toString());
            return false;
        }
    }

    public void show_ui(Task<Intent> task, int code) {
        try {
            Intent intent = task.getResult(ApiException.class);
            if (intent != null) {
                m_activity.startActivityForResult(intent, code);
            }
        } catch (ApiException e) {
            Log.e(TAG, "failed getResult for show_ui" + e.toString());
        }
    }

    /**
     * Returns true once the authentication check has started, not when sign-in succeeds. A failed
     * check counts as not authenticated. When show_ui is false and no session exists, no GPSLogin
     * response is ever sent.
     */
    public boolean sign_in(boolean show_ui) {

        try {
            GamesSignInClient gamesSignInClient =
                    PlayGames.getGamesSignInClient(m_activity);

            gamesSignInClient.isAuthenticated()
                    .addOnCompleteListener(task -> {
                        boolean isAuthenticated =
                                (task.isSuccessful() &&
                                        task.getResult().isAuthenticated());

                        if (isAuthenticated) {
                            // Continue with Play Games Services
                            load_player();
                        } else {
                            if (show_ui) {
                                Log.i(TAG, "signIn");
                                // false: the sign-in has already ended unauthenticated.
                                if (!handleSignInResult(gamesSignInClient.signIn()))
                                    PlatformExtension.nativeResponse("GPSLogin", "failed");
                            }
                        }
                    });

        } catch (Exception e) {
            Log.e(TAG, "sign_in failed: " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Forgets the player, so score, achievement and UI calls return false or do nothing until the
     * next login.
     */
    public void stop() {
        m_player = null;
    }

    /**
     * Accepts "leaderboards" or "achievements"; any other value does nothing, and so does a call
     * made before login.
     */
    public void show_ui(String data) {
        try {
            if (m_player == null) {
                Log.e(TAG, "show_ui() failed! not connected");
                return;
            }

            if (data.equals("leaderboards")) {
                process_ui(PlayGames.getLeaderboardsClient(m_activity).getAllLeaderboardsIntent(), REQUEST_LEADERBOARD);
            } else if (data.equals("achievements")) {
                process_ui(PlayGames.getAchievementsClient(m_activity).getAchievementsIntent(), REQUEST_ACHIEVEMENTS);
            }
        } catch (Exception e) {
            Log.e(TAG, "show_ui() failed! " + e.toString());
        }
    }
}
