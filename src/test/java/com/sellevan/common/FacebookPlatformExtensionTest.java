/*
 * Drives the Facebook commands through processPlatformExtension and checks both the immediate
 * answer and the answers later sent to the engine. Commands that wait on the SDK answer "pending"
 * at once. They later deliver "success", "failed", "cancel" or data through Engine.responses once
 * the main looper runs. The login UI is an activity started for a result, which the answer helper
 * completes through the game activity. The last test checks that a recreated activity gets its own
 * dialogs and that destroying it stops profile tracking.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.ralnoren.openhouse.Activity;
import com.ralnoren.openhouse.ActivityTest;

import engine.Engine;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookPlatformExtensionTest {
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        FacebookSdk.resetForTests();
        controller = ActivityTest.launch().setup();
        activity = controller.get();
    }

    private String fb(String action, String data) {
        return activity.processPlatformExtension(action, data);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user ends the SDK activity started last; its result comes back through the game activity. */
    private void answer(int resultCode, Intent data) {
        // The started activity must carry request code 64206, and its result is fed back with the
        // same intent.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(64206, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }

    @Test
    public void facebookCommands() throws Exception {
        // force_ui starts the login activity and answers pending, and success reaches the engine
        // only after the profile is fetched.
        assertEquals("pending", fb("FBLogin", "force_ui"));
        answer(Activity.RESULT_OK, LoginManager.simulateUserLogsIn("u1", "Ann", "tok"));
        LoginManager.simulateProfileFetched();
        idle();
        assertEquals(List.of("pending", "success"), Engine.responses("FBLogin"));
        // FBGetPlayer answers synchronously with the player's id and name as JSON.
        JSONObject player = new JSONObject(fb("FBGetPlayer", null));
        assertEquals("u1 Ann", player.getString("id") + " " + player.getString("name"));

        // Friends arrive as a JSON array; a friend without a picture URL gets no avatar key, and
        // slashes come back escaped by JSONObject.
        GraphRequest.simulateFriend("f1", "Bob", "https://pic/bob");
        GraphRequest.simulateFriend("f2", "Cy", null);
        assertEquals("pending", fb("FBGetFriends", null));
        idle();
        JSONArray friends = new JSONArray(Engine.responses("FBGetFriends").get(0));
        assertEquals("{\"id\":\"f1\",\"name\":\"Bob\",\"avatar\":\"https:\\/\\/pic\\/bob\"}", friends.get(0).toString());
        assertEquals("{\"id\":\"f2\",\"name\":\"Cy\"}", friends.get(1).toString());

        // Invite and share answer success at once and show their dialogs.
        assertEquals("success", fb("FBInviteFriends", "{\"message\":\"Join\",\"title\":\"Play\"}"));
        assertEquals("Join", GameRequestDialog.recordedShown().get(0).getMessage());
        assertEquals("success", fb("FBShareURL", "https://game/share"));
        assertEquals(Uri.parse("https://game/share"), ShareDialog.recordedShown().get(0).getContentUrl());

        // The deferred app link is fetched asynchronously, and its Uri reaches the engine as a
        // string.
        AppLinkData.simulateDeferredAppLink(Uri.parse("game://promo/7"));
        assertEquals("pending", fb("FBFetchAppLink", null));
        idle();
        assertEquals(List.of("game://promo/7"), Engine.responses("FBFetchAppLink"));

        // After logout FBGetPlayer fails, so logout clears the state that FBGetPlayer reads.
        assertEquals("success", fb("FBLogout", null));
        assertEquals("failed", fb("FBGetPlayer", null));
    }

    @Test
    public void loginAnswersAndItsOutcomes() {
        // Without a token, the silent and missing login types both fail at once and start no login
        // activity.
        assertEquals("failed", fb("FBLogin", "silent"));
        assertEquals("failed", fb("FBLogin", null));
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        fb("FBLogin", "force_ui");
        // A canceled result answers cancel and an error result answers failed, and neither waits
        // for a profile.
        answer(Activity.RESULT_CANCELED, null);
        fb("FBLogin", "force_ui");
        answer(Activity.RESULT_OK, LoginManager.simulateLoginError("denied"));
        assertEquals(List.of("cancel", "failed"), Engine.responses("FBLogin"));

        // A profile already loaded: success at once, with no pending.
        Profile.setCurrentProfile(new Profile("u2", "Bea"));
        fb("FBLogin", "force_ui");
        answer(Activity.RESULT_OK, LoginManager.simulateUserLogsIn("u2", "Bea", "tok2"));
        assertEquals(List.of("cancel", "failed", "success"), Engine.responses("FBLogin"));
        // With a token: success at once, whatever the login type.
        assertEquals("success", fb("FBLogin", "silent"));
    }

    @Test
    public void playerAndFriendsNeedWhatTheyNeed() {
        // Friends need a token, so with none FBGetFriends fails at once.
        assertEquals("failed", fb("FBGetFriends", null));
        Profile.setCurrentProfile(new Profile("u3", "Cal"));
        // A profile alone is not enough for FBGetPlayer, and the next lines show that a token
        // alone is not enough either.
        assertEquals("failed", fb("FBGetPlayer", null));

        Profile.setCurrentProfile(null);
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "u3", List.of("public_profile")));
        assertEquals("failed", fb("FBGetPlayer", null));

        // A Graph error is reported asynchronously: the command answers pending, and then failed
        // reaches the engine.
        GraphRequest.simulateError("graph down");
        assertEquals("pending", fb("FBGetFriends", null));
        idle();
        assertEquals(List.of("failed"), Engine.responses("FBGetFriends"));
    }

    @Test
    public void inviteWithoutMessageOrTitleShowsNothing() {
        // Invite needs both a message and a title; missing either, it still answers success but
        // shows no dialog.
        assertEquals("success", fb("FBInviteFriends", "{\"title\":\"Play\"}"));
        assertEquals("success", fb("FBInviteFriends", "{\"message\":\"Join\"}"));
        assertTrue(GameRequestDialog.recordedShown().isEmpty());
    }

    @Test
    public void aNewActivityGetsItsOwnDialogsAndItsDestroyStopsTheProfileTracker() throws Exception {
        // Dialogs are created for the first activity before it is destroyed.
        fb("FBInviteFriends", "{\"message\":\"Join\",\"title\":\"Play\"}");
        fb("FBShareURL", "https://game/share");
        controller.pause().stop().destroy();
        ActivityController<Activity> second = ActivityTest.launch().setup();
        activity = second.get();

        // On the second activity, canceled invite and share results are logged under FBApi, which
        // shows that its dialogs receive this activity's results.
        fb("FBInviteFriends", "{\"message\":\"Join\",\"title\":\"Play\"}");
        IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(invite.intent, Activity.RESULT_CANCELED, null);
        fb("FBShareURL", "https://game/share");
        IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        List<String> said = ShadowLog.getLogsForTag("FBApi").stream().map(item -> item.msg).toList();
        assertTrue(said.containsAll(List.of("invite cancel", "share cancel")));

        fb("FBLogin", "force_ui");
        answer(Activity.RESULT_OK, LoginManager.simulateUserLogsIn("u1", "Ann", "tok"));
        // Destroying the activity before the profile arrives stops the tracker, so the login never
        // moves past pending.
        second.pause().stop().destroy();
        LoginManager.simulateProfileFetched();
        idle();
        assertEquals(List.of("pending"), Engine.responses("FBLogin"));
    }
}
