/*
 * Exercises the Didomi consent extension through tcf_* commands, with Didomi's simulate methods
 * driving the SDK events. Before each test the SDK and Firebase Analytics are reset, and the
 * registered DidomiPlatformExtension's private flags are rewritten by reflection. The tests check
 * that queries answer null until the SDK is ready and answer "true" or "false" strings after that.
 * A user choice is pushed to the engine as a receive_consent_status JSON response and, unless
 * turned off, to Firebase consent. After an init error every command answers null.
 */
package com.sellevan.common;

import static com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_PERSONALIZATION;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_STORAGE;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_USER_DATA;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalsatix.PlatformExtension;
import com.ralnoren.openhouse.Activity;
import com.ralnoren.openhouse.ActivityTest;

import engine.Engine;

import io.didomi.sdk.Didomi;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DidomiTest {
    private static final String NOTICE = "YOUR_DIDOMI_NOTICE_ID";
    /**
     * The purposes the simulated notice declares; accepting all of them makes accepted_ads and
     * accepted_personalized_ads true.
     */
    private static final List<String> PURPOSES = List.of("cookies", "create_ads_profile", "select_personalized_ads");
    /**
     * Vendor id whose presence in the notice's vendor list decides whether analytics storage is
     * granted, as the second test shows.
     */
    private static final String GA = "googleana-4TXnJigR";
    private Activity activity;
    private Didomi didomi;

    /** The registered extension outlives each test: start it again from its first state. */
    @Before
    public void launch() throws Exception {
        Didomi.resetForTests();
        FirebaseAnalytics.reset();
        // Only m_firebase_consent_enabled starts true, and the other three flags go back to false,
        // so the setup and error state of the previous test is cleared.
        for (PlatformExtension e : ActivityTest.extensions())
            if (e instanceof DidomiPlatformExtension)
                for (String name : new String[] {"m_setup_completed", "m_setup_started", "m_has_errors", "m_firebase_consent_enabled"}) {
                    Field f = DidomiPlatformExtension.class.getDeclaredField(name);
                    f.setAccessible(true);
                    f.setBoolean(e, name.equals("m_firebase_consent_enabled"));
                }
        activity = ActivityTest.launch().setup().get();
        didomi = Didomi.getInstance();
        // The engine log is reset after launch, so responses produced during setup never reach the
        // assertions.
        Engine.reset();
    }

    private String cmd(String action, String data) {
        return activity.processPlatformExtension(action, data);
    }

    /**
     * Reads the consent map last given to Firebase Analytics, which is empty when nothing was
     * forwarded.
     */
    private Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> firebase() {
        return FirebaseAnalytics.getInstance(activity).consent();
    }

    @Test
    public void consentIsCollectedAndPushedToTheGameAndFirebase() throws Exception {
        didomi.simulateNotice(NOTICE, PURPOSES, List.of("google", GA));
        // Before simulateReady the SDK is initialised with the API key but not ready, so
        // tcf_inited answers "false" and tcf_consent_required answers null.
        assertEquals("false", cmd("tcf_inited", null));
        assertNull(cmd("tcf_consent_required", null));
        assertEquals("YOUR_DIDOMI_API_KEY", didomi.recordedInitializeCalls().get(0).apiKey);
        // Readiness sets the UI activity, registers one event listener and pushes an all-DENIED
        // consent to Firebase before any user choice.
        didomi.simulateReady();
        assertEquals("true", cmd("tcf_inited", null));
        assertSame(activity, didomi.recordedUIActivity());
        assertEquals(1, didomi.recordedEventListenerCount());
        assertEquals(Map.of(AD_STORAGE, DENIED, AD_USER_DATA, DENIED, AD_PERSONALIZATION, DENIED, ANALYTICS_STORAGE, DENIED), firebase());
        assertEquals("true", cmd("tcf_consent_required", null));

        // The preferences screen is checked only after the main looper is idled, where the show
        // request runs.
        assertEquals("true", cmd("tcf_show_preferences", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(didomi.isPreferencesVisible());
        // Accepting all clears consent_required, sets both ad flags and, with GA among the
        // vendors, grants all four Firebase types.
        didomi.simulateUserAcceptsAll();
        JSONObject status = new JSONObject(Engine.responses("receive_consent_status").get(0));
        assertEquals(false, status.getBoolean("consent_required"));
        assertEquals(true, status.getBoolean("accepted_ads"));
        assertEquals(true, status.getBoolean("accepted_personalized_ads"));
        assertEquals(Map.of(AD_STORAGE, GRANTED, AD_USER_DATA, GRANTED, AD_PERSONALIZATION, GRANTED, ANALYTICS_STORAGE, GRANTED), firebase());
        assertEquals("true", cmd("tcf_accepted_advertising", null));

        // tcf_reset forwards exactly one reset to the SDK, and the notice can be shown again
        // afterwards.
        assertEquals("true", cmd("tcf_reset", null));
        assertEquals(1, didomi.recordedResetCount());
        assertEquals("true", cmd("tcf_show_notice", null));
    }

    @Test
    public void queriesAreFalseUntilReadyAndGoogleVendorDrivesAdStorageOnly() throws Exception {
        // Without GA in the vendor list, accepting all grants every type except ANALYTICS_STORAGE.
        didomi.simulateNotice(NOTICE, PURPOSES, List.of("google"));
        // All four queries answer null before the SDK is ready.
        for (String c : new String[] {"tcf_show_notice", "tcf_show_preferences", "tcf_consent_required", "tcf_accepted_advertising"})
            assertNull(c, cmd(c, null));
        didomi.simulateReady();
        didomi.simulateUserAcceptsAll();
        assertEquals(Map.of(AD_STORAGE, GRANTED, AD_USER_DATA, GRANTED, AD_PERSONALIZATION, GRANTED, ANALYTICS_STORAGE, DENIED), firebase());
    }

    @Test
    public void refusalIsPushedAndFirebaseForwardingCanBeTurnedOff() throws Exception {
        didomi.simulateNotice(NOTICE, PURPOSES, List.of("google", GA));
        // Turning Firebase forwarding off answers "true", and afterwards not even the all-DENIED
        // update at ready time reaches Firebase, so its map stays empty.
        assertEquals("true", cmd("tcf_enable_firebase_consent", "false"));
        assertNull(cmd("tcf_consent_required", null));
        didomi.simulateReady();
        // Refusal still reaches the engine: consent_required stays true and both ad flags are
        // false.
        didomi.simulateUserRefusesAll();
        assertEquals(Map.of(), firebase());
        JSONObject status = new JSONObject(Engine.responses("receive_consent_status").get(0));
        assertEquals(true, status.getBoolean("consent_required"));
        assertEquals(false, status.getBoolean("accepted_ads"));
        assertEquals(false, status.getBoolean("accepted_personalized_ads"));
    }

    @Test
    public void afterAnInitErrorEveryCommandAnswersNull() throws Exception {
        // tcf_accepted_advertising answers null before the SDK is initialised.
        assertNull(cmd("tcf_accepted_advertising", null));
        // After simulateError every command, including tcf_inited, answers null whatever its
        // argument.
        didomi.simulateError();
        for (String c : new String[] {"tcf_inited", "tcf_reset", "tcf_enable_firebase_consent", "tcf_show_notice"})
            assertNull(c, cmd(c, "true"));
    }
}
