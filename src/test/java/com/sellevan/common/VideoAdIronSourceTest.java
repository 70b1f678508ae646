/*
 * Exercises the IronSource rewarded-video and interstitial commands through the game activity,
 * with a test IronSource service that each test preloads with placements and ads. Setup runs in
 * the background and counts as finished only after its completion step registers an impression
 * listener; readiness, showing and rewards are then reported to the engine. The JSON payload of a
 * show request is kept and echoed back in the reward, and a pending payload is either sent by
 * check_video_ad or dropped by clear_video_ad.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;
import com.ralnoren.openhouse.Activity;
import com.ralnoren.openhouse.ActivityTest;

import engine.Engine;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdIronSourceTest {
    private Activity activity;

    @Before
    public void launch() throws Exception {
        // Resets the service, then clears any payload a previous test left in the long-lived
        // extension; Engine.reset comes last so that responses from launching are not counted.
        IronSource.serviceReset();
        activity = ActivityTest.launch().setup().get();
        activity.processPlatformExtension("clear_video_ad", null);
        Engine.reset();
    }

    private String cmd(String action, String data) {
        return activity.processPlatformExtension(action, data);
    }

    /** video_ad_setup, then lets its background work finish and its onPostExecute run. */
    private void setup(String userId) throws Exception {
        assertEquals("success", cmd("video_ad_setup", userId));
        long end = System.currentTimeMillis() + 5000;
        // The completion step registers the impression listener, so its count signals that setup
        // has finished; the main looper is idled so that step can run, for at most five seconds.
        while (IronSource.serviceImpressionListenerCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, IronSource.serviceImpressionListenerCount());
    }

    @Test
    public void rewardedVideoIsSetUpShownAndRewardedWithTheRequestPayload() throws Exception {
        IronSource.serviceSetPlacement("shop", "coins", 25);
        IronSource.serviceGiveRewardedVideo("unity", "inst", "7", 0.0123455);
        setup("user-1");
        assertEquals("YOUR_VIDEO_AD_APP_KEY", IronSource.serviceAppKey());
        assertEquals("user-1", IronSource.serviceUserId());
        assertEquals(List.of("true"), Engine.responses("video_ad_ready"));
        // video_ad_info reports the ad's network as ad_source.
        assertEquals("unity", new JSONObject(Engine.responses("video_ad_info").get(0)).getString("ad_source"));

        // The named placement is neither capped nor missing, so the ad counts as ready.
        assertEquals("success", cmd("is_video_ad_ready", "shop"));
        // The payload's offer comes back in the reward, together with the placement's reward name
        // and amount.
        assertEquals("success", cmd("show_video_ad2", "{\"placement\":\"shop\",\"offer\":3}"));
        assertEquals(List.of("video_did_open", "video_did_close"), Engine.responses("video_ad_event"));
        JSONObject reward = new JSONObject(Engine.responses("video_ad_reward2").get(0));
        assertEquals(3, reward.getInt("offer"));
        assertEquals("video", reward.getString("adType"));
        assertEquals("shop", reward.getString("placementName"));
        assertEquals("coins", reward.getString("rewardName"));
        assertEquals(25, reward.getInt("rewardAmount"));
        // 12345.5 micros rounds half up
        assertEquals(12346, new JSONObject(Engine.responses("video_ad_impression").get(0)).getInt("value_micros"));
    }

    @Test
    public void readyNeedsFinishedSetupAnAdAndAnUncappedPlacement() throws Exception {
        IronSource.serviceSetPlacement("shop", "coins", 1);
        IronSource.serviceGiveRewardedVideo("unity", "inst", "7", 0.01);
        assertEquals("success", cmd("video_ad_setup", "u"));
        // Setup has been requested, but its completion step has not run yet, so neither readiness
        // nor showing succeeds.
        assertNull(cmd("is_video_ad_ready", null));
        assertNull(cmd("show_video_ad2", "{}"));
        setup("u");
        assertEquals("success", cmd("is_video_ad_ready", null));
        // A cap applies only when the command names that placement; with no placement named,
        // readiness still succeeds.
        IronSource.serviceCapPlacement("shop", true);
        assertNull(cmd("is_video_ad_ready", "shop"));
        assertEquals("success", cmd("is_video_ad_ready", null));

        // After the reset there is no ad, so a finished setup alone does not make the ad ready.
        IronSource.serviceReset();
        setup("u");
        assertNull(cmd("is_video_ad_ready", null));
    }

    @Test
    public void pendingPayloadIsSentOnceByCheckDroppedByClearAndNeededForAReward() throws Exception {
        setup("u");
        // With no ad the show fails, yet its payload stays pending.
        assertNull(cmd("show_video_ad2", "{\"offer\":1}"));
        assertEquals("success", cmd("check_video_ad", null));
        // The second check finds nothing pending, so the reward count stays at one.
        assertEquals("success", cmd("check_video_ad", null));
        List<String> rewards = Engine.responses("video_ad_reward2");
        assertEquals(1, rewards.size());
        assertEquals(1, new JSONObject(rewards.get(0)).getInt("offer"));

        assertNull(cmd("show_video_ad2", "{\"offer\":2}"));
        assertEquals("success", cmd("clear_video_ad", null));
        cmd("check_video_ad", null);
        // After the clear, a reward delivered through a listener sends nothing, because no payload
        // is pending.
        new VideoAdPlatformExtension("k").createRewardedVideoListener()
                .onAdRewarded(new Placement("shop", "coins", 1), null);
        assertEquals(1, Engine.responses("video_ad_reward2").size());
    }

    @Test
    public void closingAnInterstitialEndsClosesRewardsAndLoadsTheNext() throws Exception {
        IronSource.serviceGiveInterstitial("admob", "inst", "9", 0.02);
        setup("u");
        assertEquals(List.of("true"), Engine.responses("video_is_ready"));
        assertEquals("success", cmd("show_interstitial", "{\"offer\":5}"));
        assertEquals(List.of("video_did_open", "video_did_end", "video_did_close"), Engine.responses("video_is_event"));
        JSONObject reward = new JSONObject(Engine.responses("video_ad_reward2").get(0));
        assertEquals("interstitial", reward.getString("adType"));
        assertEquals(5, reward.getInt("offer"));
        // After the close a new load starts and is reported as not ready, so the second show
        // fails.
        assertEquals(List.of("true", "false"), Engine.responses("video_is_ready"));
        assertNull(cmd("show_interstitial", "{}"));
    }

    @Test
    public void debugConsentMetadataAndSegmentCommands() throws Exception {
        // Only the exact lowercase text "true" turns adapter debugging on; "TRUE" turns it off.
        cmd("video_ad_set_debug", "true");
        assertTrue(IronSource.serviceAdaptersDebug());
        cmd("video_ad_set_debug", "TRUE");
        assertFalse(IronSource.serviceAdaptersDebug());
        cmd("is_set_consent", "true");
        assertTrue(IronSource.serviceConsent());
        // A null consent value counts as false.
        cmd("is_set_consent", null);
        assertFalse(IronSource.serviceConsent());

        assertEquals("success", cmd("is_set_metadata", "{\"a\":1,\"b\":{\"c\":true},\"d\":\"x\"}"));
        // Each metadata value becomes a string, and a nested object becomes its JSON text.
        assertEquals(Map.of("a", "1", "b", "{\"c\":true}", "d", "x"), IronSource.serviceMetaData());
        assertEquals("failed", cmd("is_set_metadata", "not json"));

        assertEquals("success", cmd("is_set_segment",
                "{\"segment_name\":\"whales\",\"custom_params\":{\"a\":\"1\",\"b\":\"2\",\"c\":\"3\",\"d\":\"4\",\"e\":\"5\",\"f\":\"6\"}}"));
        assertEquals("whales", IronSource.serviceSegment().serviceSegmentName());
        // Of the six custom parameters, only five are kept.
        assertEquals(5, IronSource.serviceSegment().serviceCustoms().size());
        // A segment needs both a name and custom parameters; a failed command leaves the earlier
        // segment in place.
        assertEquals("failed", cmd("is_set_segment", "{\"custom_params\":{}}"));
        assertEquals("failed", cmd("is_set_segment", "{\"segment_name\":\"other\"}"));
        assertEquals("whales", IronSource.serviceSegment().serviceSegmentName());
    }
}
