/*
 * Tests the activity's Google Play services hooks: the Firebase Analytics user id, events and
 * consent, in-app review, and the GDPR-accepted path that enables collection and fetches the
 * advertising id. setUp resets the engine log and the static state of FirebaseAnalytics,
 * ReviewManager and AdvertisingIdClient before launching, because that state outlives a test.
 * Asynchronous results are observed by idling the main looper or waiting on Engine.await.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.ralnoren.openhouse.Activity;
import com.ralnoren.openhouse.ActivityTest;

import engine.Engine;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GPActivityTest {
    private Activity activity;
    private FirebaseAnalytics analytics;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        FirebaseAnalytics.reset();
        ReviewManager.reset();
        AdvertisingIdClient.reset();
        activity = ActivityTest.launch().setup().get();
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    @Test
    public void firebaseAnalytics() {
        activity.registerFirebaseUser("user-9");
        assertEquals("user-9", analytics.userId());

        // Only string, int, long, boolean and double values become bundle params, and the nested
        // object, the array and null are dropped. The value 3 fits in an int, while 5000000000
        // exceeds the int range and is read back as a long.
        activity.sendFirebaseEvent("level_up", "{\"s\":\"x\",\"i\":3,\"l\":5000000000,\"b\":true,\"d\":1.5,"
                + "\"o\":{\"k\":1},\"a\":[1],\"n\":null}");
        Bundle params = analytics.loggedEvents().get(0).params;
        assertEquals("level_up", analytics.loggedEvents().get(0).name);
        assertEquals(new TreeSet<>(List.of("s", "i", "l", "b", "d")), new TreeSet<>(params.keySet()));
        assertEquals("x 3 5000000000 true 1.5", params.getString("s") + " " + params.getInt("i") + " "
                + params.getLong("l") + " " + params.getBoolean("b") + " " + params.getDouble("d"));

        // With (true, false), the three ad types are granted and analytics storage is denied.
        activity.updateFirebaseConsentByGoogle(true, false);
        assertEquals(Map.of(ConsentType.AD_STORAGE, ConsentStatus.GRANTED, ConsentType.AD_USER_DATA, ConsentStatus.GRANTED,
                ConsentType.AD_PERSONALIZATION, ConsentStatus.GRANTED, ConsentType.ANALYTICS_STORAGE, ConsentStatus.DENIED),
                analytics.consent());
    }

    @Test
    public void analyticsCallsBeforeCreateDoNothing() throws Exception {
        // Without setup the activity has not been created, so none of these calls reaches
        // Firebase.
        Activity fresh = ActivityTest.launch().get();
        fresh.registerFirebaseUser("u");
        fresh.sendFirebaseEvent("e", "{}");
        fresh.updateFirebaseConsentByGoogle(true, true);
        assertNull(analytics.userId());
        assertTrue(analytics.loggedEvents().isEmpty() && analytics.consent().isEmpty());
    }

    @Test
    public void appReview() throws Exception {
        // showAppReview answers true and launches one review flow.
        assertTrue(activity.showAppReview(7));
        assertEquals(1, ReviewManager.launchedFlows());

        // A launch failure and a request failure still answer true, and each is reported later to
        // the engine as onShowAppReviewFailed with its id on the game thread.
        ReviewManager.setLaunchFailure(new RuntimeException("flow"));
        assertTrue(activity.showAppReview(8));
        ReviewManager.setLaunchFailure(null);
        ReviewManager.setRequestFailure(new RuntimeException("request"));
        assertTrue(activity.showAppReview(9));
        // Waits up to 5000 ms for both failure calls.
        Engine.await("onShowAppReviewFailed", 2, 5000);
        assertEquals("[onShowAppReviewFailed[8, GameThread], onShowAppReviewFailed[9, GameThread]]",
                Engine.calls("onShowAppReviewFailed").toString());
    }

    @Test
    public void gdprAcceptedStartsCollectionAndFetchesAdId() {
        // The AsyncTask executor is replaced by one that runs tasks directly, so the ad id lookup
        // runs at once, although its result still needs the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        analytics.setAnalyticsCollectionEnabled(false);
        // The ad id answers pending until GDPR acceptance and the lookup have both completed.
        assertEquals("pending", activity.getAdId());
        activity.reportGDPRAccepted(false);
        assertEquals("pending", activity.getAdId());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(analytics.isCollectionEnabled());
        assertNotNull(UUID.fromString(activity.getAdId()));
        // Acceptance also logs under the FlurryApi tag.
        assertFalse(ShadowLog.getLogsForTag("FlurryApi").isEmpty());

        // With limited ad tracking the fetched id is null.
        AdvertisingIdClient.setLimitAdTrackingEnabled(true);
        activity.reportGDPRAccepted(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getAdId());
    }
}
