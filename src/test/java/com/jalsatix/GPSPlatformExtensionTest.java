/*
 * Drives Google Play Games commands through the game activity's processPlatformExtension and
 * checks both the immediate answer and what later reaches the engine. Each test starts from reset
 * engine and Play Games state and a freshly launched activity. The gps helper runs one command and
 * then drains the main looper, so asynchronous results are recorded before the assertions read
 * Engine.responses. Login and friends answer "progress" at once and report through the engine
 * afterwards, while scores, achievements and screens answer directly.
 */
package com.jalsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.ralnoren.openhouse.ActivityTest;

import engine.Engine;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GPSPlatformExtensionTest {
    private static final Player PAT = new Player("p1", "Pat", Uri.parse("content://icons/p1"));
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Both resets come before the launch, so nothing recorded or configured by an earlier test
        // is seen by this one.
        Engine.reset();
        PlayGames.reset();
        // The extension list is a static field on the activity class, so its GPS extension
        // outlives each test; it is stopped before the next launch so each test begins from the
        // stopped extension rather than the previous test's state.
        for (PlatformExtension e : ActivityTest.extensions())
            if (e instanceof GPSPlatformExtension)
                ((GPSPlatformExtension) e).stop();
        activity = ActivityTest.launch().setup().get();
    }

    private String gps(String action, String data) {
        String answer = activity.processPlatformExtension(action, data);
        // Idling runs the callbacks the command posted; without it the "progress" commands would
        // not have reported yet.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void playGamesCommands() {
        PlayGames.setSignInAnswer(PAT);
        assertEquals("progress", gps("GPSLogin", "force_ui"));
        assertEquals(List.of("success"), Engine.responses("GPSLogin"));
        // The player JSON escapes each slash in the avatar URI as "\/" and lists id, name and
        // avatar in that order.
        assertEquals("{\"id\":\"p1\",\"name\":\"Pat\",\"avatar\":\"content:\\/\\/icons\\/p1\"}", gps("GPSGetPlayer", ""));

        assertEquals("success", gps("GPSSendScores", "{\"lb1\":1234}"));
        assertEquals(List.of(1234L), PlayGames.submittedScores("p1", "lb1"));
        // Of these values, 100 and 250 unlock a1 and a3, while 99 leaves a2 locked.
        assertEquals("success", gps("GPSSendAchievements", "{\"a1\":100,\"a2\":99,\"a3\":250}"));
        assertEquals(Set.of("a1", "a3"), PlayGames.unlockedAchievements("p1"));

        PlayGames.setFriends(List.of(new Player("f1", "Flo", Uri.parse("content://icons/f1")),
                new Player("f2", "Gus", null)));
        assertEquals("progress", gps("GPSGetFriends", ""));
        // Friends arrive as one JSON array in a single response; Gus has a null avatar, so his
        // entry has no avatar key at all.
        assertEquals(List.of("[{\"name\":\"Flo\",\"id\":\"f1\",\"avatar\":\"content:\\/\\/icons\\/f1\"},"
                + "{\"name\":\"Gus\",\"id\":\"f2\"}]"), Engine.responses("GPSGetFriends"));

        assertEquals("success", gps("GPSShowUI", "leaderboards"));
        IntentForResult ui = shadowOf(activity).getNextStartedActivityForResult();
        // The leaderboards screen is started for a result with request code 9002.
        assertEquals(LeaderboardsClient.ACTION_SHOW_ALL_LEADERBOARDS + " 9002", ui.intent.getAction() + " " + ui.requestCode);
        assertEquals("success", gps("GPSLogout", ""));
    }

    @Test
    public void signInPaths() {
        // Signed out: only force_ui signs in.
        PlayGames.setSignInAnswer(PAT);
        // With no player signed in on the device, a silent login answers "progress" but reports
        // nothing to the engine, and GetPlayer stays null.
        assertEquals("progress", gps("GPSLogin", "silent"));
        assertTrue(Engine.responses("GPSLogin").isEmpty());
        assertNull(gps("GPSGetPlayer", ""));
        // The user cancels, the sign-in fails, the player fails to load.
        PlayGames.setSignInAnswer(null);
        gps("GPSLogin", "force_ui");
        PlayGames.setSignInFailure(new ApiException(8, "INTERNAL_ERROR"));
        gps("GPSLogin", "force_ui");
        PlayGames.setSignInFailure(null);
        PlayGames.setSignInAnswer(PAT);
        PlayGames.setCurrentPlayerFailure(new ApiException(7, "NETWORK_ERROR"));
        gps("GPSLogin", "force_ui");
        // Each of the three failure paths reports exactly one "failed", in order, and none leaves
        // a player behind.
        assertEquals(List.of("failed", "failed", "failed"), Engine.responses("GPSLogin"));
        assertNull(gps("GPSGetPlayer", ""));
        // Already signed in on the device: loads without UI.
        PlayGames.setCurrentPlayerFailure(null);
        PlayGames.setSignInAnswer(null);
        PlayGames.signInPlayer(PAT);
        gps("GPSLogin", "silent");
        // Index 3 because the three failures above are still in the response list.
        assertEquals("success", Engine.responses("GPSLogin").get(3));
    }

    @Test
    public void scoresAchievementsAndScreensNeedAPlayer() {
        // Before any login, scores and achievements answer "failed" directly and no screen is
        // started.
        assertEquals("failed", gps("GPSSendScores", "{\"lb1\":5}"));
        assertEquals("failed", gps("GPSSendAchievements", "{\"a1\":100}"));
        gps("GPSShowUI", "achievements");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        PlayGames.signInPlayer(PAT);
        gps("GPSLogin", "silent");
        // A non-numeric achievement value fails the whole command even with a player signed in.
        assertEquals("failed", gps("GPSSendAchievements", "{\"a1\":\"lots\"}"));
        // "friends" is not a screen this command opens, so nothing is started; "achievements"
        // opens with request code 9003.
        gps("GPSShowUI", "friends");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        gps("GPSShowUI", "achievements");
        IntentForResult ui = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS + " 9003", ui.intent.getAction() + " " + ui.requestCode);
    }

    @Test
    public void friendsFailureAnswersEmptyList() {
        PlayGames.signInPlayer(PAT);
        PlayGames.setFriendsFailure(new ApiException(7, "NETWORK_ERROR"));
        // No GPSLogin runs here; with the friends load set to fail, the engine still gets exactly
        // one response, an empty JSON array.
        gps("GPSGetFriends", "");
        assertEquals(List.of("[]"), Engine.responses("GPSGetFriends"));
    }
}
