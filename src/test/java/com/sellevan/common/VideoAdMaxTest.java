/*
 * Tests the AppLovin MAX rewarded and interstitial commands, whose ad unit ids come from resources
 * rather than from the setup argument. After setup both ads load, and their readiness is reported
 * to the engine. A failed load is retried after a delay that doubles from two seconds up to a
 * 64-second ceiling and returns to two seconds after a successful load. Showing reports open, end
 * and close events, rewards that echo the show payload, and impressions with revenue in micros;
 * destroying the activity detaches every listener.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.jalsatix.PlatformExtension;
import com.ralnoren.openhouse.Activity;
import com.ralnoren.openhouse.ActivityTest;

import engine.Engine;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoAdMaxTest {
    private static final String RV = "rewarded_ad_unit";
    private static final String IS = "interstitial_ad_unit";
    private ActivityController<Activity> controller;
    private Activity activity;

    /** The registered extension outlives each test: forget the SDK objects an earlier test gave it. */
    @Before
    public void launch() throws Exception {
        AppLovinSdk.serviceReset();
        // The loop works on the instance registered with the activity, so clearing its fields
        // makes setup run again instead of reusing the previous test's ads.
        for (PlatformExtension e : ActivityTest.extensions())
            if (e instanceof VideoAdMaxPlatformExtension)
                for (String name : new String[] {"m_setup_completed", "rewardedAd", "interstitialAd"}) {
                    Field f = VideoAdMaxPlatformExtension.class.getDeclaredField(name);
                    f.setAccessible(true);
                    // Boolean fields get FALSE, which is unboxed into the primitive; the ad fields
                    // get null.
                    f.set(e, f.getType() == boolean.class ? Boolean.FALSE : null);
                }
        controller = ActivityTest.launch().setup();
        activity = controller.get();
        // Reset after launch so that only this test's responses are checked.
        Engine.reset();
    }

    private String cmd(String action, String data) {
        return activity.processPlatformExtension(action, data);
    }

    private List<String> rvReady() {
        return Engine.responses("video_ad_ready_max");
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void maxIsSetUpFromResourcesAndShowsRewardedAndInterstitialAds() throws Exception {
        MaxRewardedAd.serviceGiveAd(RV, "unity", "cr1", 0.0000125, "gems", 10);
        MaxInterstitialAd.serviceGiveAd(IS, "admob", "cr2", 0.002);
        assertEquals("success", cmd("is_max_supported", null));
        // The argument is ignored: the ad unit ids come from resources, as the initialization list
        // below shows.
        assertEquals("success", cmd("video_ad_setup_max", "ignored"));
        // Not ready until the main looper has run the initialization callback.
        assertNull(cmd("is_video_ad_ready_max", null));
        shadowOf(Looper.getMainLooper()).idle();
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        // Both ad units are passed to SDK initialization, rewarded first.
        assertEquals(List.of(RV, IS), sdk.getSettings().serviceInitializationAdUnitIds());
        assertEquals("max", sdk.serviceMediationProvider());
        assertEquals(List.of("true"), rvReady());
        assertEquals(List.of("true"), Engine.responses("video_is_ready_max"));
        assertEquals("success", cmd("is_video_ad_ready_max", null));

        assertEquals("success", cmd("show_video_ad2_max", "{\"placement\":\"shop\",\"offer\":4}"));
        JSONObject reward = new JSONObject(Engine.responses("video_ad_reward2_max").get(0));
        assertEquals(4, reward.getInt("offer"));
        assertEquals("shop", reward.getString("placementName"));
        assertEquals("gems", reward.getString("rewardName"));
        assertEquals(10, reward.getInt("rewardAmount"));
        assertEquals(List.of("video_did_open", "video_did_close"), Engine.responses("video_ad_event_max"));

        assertEquals("success", cmd("show_interstitial_max", "{\"offer\":5}"));
        assertEquals(List.of("video_did_open", "video_did_end", "video_did_close"), Engine.responses("video_is_event_max"));
        assertEquals(List.of("{\"offer\":5}"), Engine.responses("video_is_reward_max"));
        // The interstitial reward goes to its own response, so the rewarded count stays at one.
        assertEquals(1, Engine.responses("video_ad_reward2_max").size());
        List<String> impressions = Engine.responses("video_ad_impression_max");
        assertEquals("rewarded_video", new JSONObject(impressions.get(0)).getString("ad_format"));
        // A revenue of 0.0000125 is 12.5 micros, which is reported as 13.
        assertEquals(13, new JSONObject(impressions.get(0)).getInt("value_micros"));
        assertEquals("interstitial", new JSONObject(impressions.get(1)).getString("ad_format"));

        assertEquals("success", cmd("video_ad_set_debug_max", "true"));
        assertTrue(sdk.getSettings().serviceVerboseLogging());
        assertEquals("success", cmd("is_set_consent_max", "yes"));
        // The text "yes" results in user consent false.
        assertEquals(Boolean.FALSE, AppLovinPrivacySettings.serviceUserConsent());
        assertEquals("success", cmd("show_debugger_max", null));
        assertEquals(1, sdk.serviceMediationDebuggerShownCount());
    }

    @Test
    public void failedLoadsRetryWithDoublingDelaysUpTo64sAndALoadResetsThem() throws Exception {
        cmd("video_ad_setup_max", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("false"), rvReady());
        assertNull(cmd("is_video_ad_ready_max", null));
        // Each retry after a failed load waits twice the previous delay, from two seconds up to 64
        // seconds; the repeated last entry checks that the ceiling holds.
        long[] delays = {2000, 4000, 8000, 16000, 32000, 64000, 64000};
        for (int i = 0; i < delays.length; i++) {
            // One millisecond before the retry no new readiness report has arrived; the next
            // millisecond brings the report of the next failed load.
            idleFor(delays[i] - 1);
            assertEquals(i + 1, rvReady().size());
            idleFor(1);
            assertEquals(i + 2, rvReady().size());
        }
        MaxRewardedAd.serviceGiveAd(RV, "unity", "cr1", 0.01, "gems", 1);
        // The retry that finds the ad reports ready.
        idleFor(64000);
        assertEquals("true", rvReady().get(rvReady().size() - 1));
        assertEquals("success", cmd("is_video_ad_ready_max", null));

        cmd("show_video_ad2_max", "{}");
        int n = rvReady().size();
        // Showing reports not ready while a new load starts, and its report arrives 2000 ms later,
        // so the delay went back to its starting value after the successful load.
        assertEquals("false", rvReady().get(n - 1));
        idleFor(2000);
        assertEquals(n + 1, rvReady().size());
    }

    @Test
    public void destroyDetachesTheListeners() throws Exception {
        cmd("video_ad_setup_max", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Destroy is reached through the normal pause and stop steps.
        controller.pause().stop().destroy();
        // Clears the setup responses, so any later entry would come from a listener that was not
        // detached.
        Engine.reset();
        MaxRewardedAd.serviceGiveAd(RV, "unity", "cr1", 0.01, "gems", 1);
        MaxInterstitialAd.serviceGiveAd(IS, "admob", "cr2", 0.01);
        idleFor(2000);
        // The SDK still loads and shows ads after destroy, yet the engine receives nothing.
        assertTrue(MaxRewardedAd.getInstance(RV, activity).isReady());
        MaxRewardedAd.getInstance(RV, activity).showAd(null);
        MaxInterstitialAd.serviceInstance(IS).loadAd();
        MaxInterstitialAd.serviceInstance(IS).showAd(null);
        assertEquals(List.of(), Engine.log());
    }
}
