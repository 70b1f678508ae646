/*
 * Drives the AppsFlyer commands through the activity's processPlatformExtension and checks what
 * reaches AppsFlyerLib, using the calls that the SDK records. Each test starts from a reset SDK
 * singleton and a freshly launched activity, then sends string commands with plain or JSON
 * payloads, and every command must answer null. The tests trace how payloads become SDK arguments:
 * event params keep their JSON types, ad-revenue keys are renamed and the platform picks a
 * mediation network, and consent is recorded once. They also check that init without a customer id
 * defers the launch until one is set.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.ralnoren.openhouse.Activity;
import com.ralnoren.openhouse.ActivityTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {
    private Activity activity;
    private AppsFlyerLib af;

    @Before
    public void launch() throws Exception {
        // The SDK singleton keeps what it recorded across tests, so it is reset before the
        // activity is launched, and nothing from an earlier test leaks in.
        AppsFlyerLib.resetForTests();
        activity = ActivityTest.launch().setup().get();
        af = AppsFlyerLib.getInstance();
    }

    /**
     * Every AppsFlyer command is fire-and-forget, so any non-null answer from
     * processPlatformExtension fails the test.
     */
    private void cmd(String action, String data) {
        assertNull(activity.processPlatformExtension(action, data));
    }

    @Test
    public void commandsReachTheSdkWithTheDerivedValues() throws Exception {
        // A non-empty customer id lets init both initialise and start with the same dev key, and
        // one launch carrying that id is recorded.
        cmd("appsflyer_init", "cust-1");
        assertEquals("YOUR_APPSFLYER_DEV_KEY", af.recordedInitDevKey());
        assertEquals("YOUR_APPSFLYER_DEV_KEY", af.recordedStartDevKey());
        assertEquals(List.of("cust-1"), af.recordedLaunches());

        // Param values keep their JSON types: 3 stays an Integer, 1.5 a Double, and the nested
        // object stays a JSONObject instead of being flattened.
        cmd("appsflyer_log_event", "{\"event\":\"level_up\",\"params\":{\"n\":3,\"s\":\"x\",\"b\":true,\"d\":1.5,\"o\":{\"k\":1}}}");
        AppsFlyerLib.LoggedEvent event = af.recordedEvents().get(0);
        assertEquals("level_up", event.name);
        assertEquals(3, event.values.get("n"));
        assertEquals("x", event.values.get("s"));
        assertEquals(true, event.values.get("b"));
        assertEquals(1.5, event.values.get("d"));
        assertTrue(event.values.get("o") instanceof JSONObject);

        // The ad_* keys are renamed on the way in, so ad_country becomes country and ad_place
        // becomes placement, while platform, source, currency and value fill the revenue data
        // itself.
        cmd("appsflyer_log_ad_revenue", "{\"params\":{\"ad_platform\":\"IronSource\",\"ad_source\":\"unity\",\"currency\":\"USD\","
                + "\"value\":0.25,\"ad_country\":\"DE\",\"ad_unit_name\":\"unit\",\"ad_format\":\"rewarded\",\"ad_place\":\"shop\"}}");
        AppsFlyerLib.LoggedAdRevenue revenue = af.recordedAdRevenues().get(0);
        assertEquals(MediationNetwork.IRONSOURCE, revenue.data.getMediationNetwork());
        assertEquals("unity", revenue.data.getMonetizationNetwork());
        assertEquals("USD", revenue.data.getCurrencyIso4217Code());
        assertEquals(0.25, revenue.data.getRevenue(), 0);
        assertEquals(Map.of("country", "DE", "ad_unit", "unit", "ad_type", "rewarded", "placement", "shop"), revenue.additionalParameters);

        // A bare host name goes through with an empty prefix.
        cmd("appsflyer_set_currency_code", "EUR");
        cmd("appsflyer_set_host", "example.org");
        cmd("appsflyer_set_customer_id", "cust-2");
        assertEquals("EUR", af.recordedCurrencyCode());
        assertEquals("", af.recordedHostPrefix());
        assertEquals("example.org", af.recordedHostName());
        assertEquals("cust-2", af.recordedCustomerUserId());

        cmd("appsflyer_update_consent", "{\"event\":\"c\",\"isUserUnderGDPR\":true,\"hasConsentForDataUsage\":false,"
                + "\"hasConsentForAdsPersonalization\":true,\"hasConsentForAdStorage\":false}");
        AppsFlyerConsent consent = af.recordedConsent();
        assertEquals(true, consent.isUserSubjectToGDPR());
        assertEquals(false, consent.getHasConsentForDataUsage());
        assertEquals(true, consent.getHasConsentForAdsPersonalization());
        assertEquals(false, consent.getHasConsentForAdStorage());
        // The recorded consent is still the object from the first update, so this second update
        // with different flags did not replace it.
        cmd("appsflyer_update_consent", "{\"event\":\"c\",\"isUserUnderGDPR\":false,\"hasConsentForDataUsage\":true,"
                + "\"hasConsentForAdsPersonalization\":true}");
        assertSame(consent, af.recordedConsent());
    }

    @Test
    public void initWithoutCustomerIdWaitsForOne() throws Exception {
        // An empty customer id makes init ask the SDK to wait for one, and no launch is recorded
        // yet.
        cmd("appsflyer_init", "");
        assertTrue(af.recordedWaitForCustomerUserId());
        assertEquals(List.of(), af.recordedLaunches());
        // Setting the id through this command releases the deferred launch, which carries cust-3.
        cmd("appsflyer_set_customer_id_and_log_session", "cust-3");
        assertEquals(List.of("cust-3"), af.recordedLaunches());
    }

    @Test
    public void adRevenueMapsThePlatformToItsNetwork() throws Exception {
        // Platform matching ignores case, since IRONSOURCE maps like IronSource, and it accepts
        // both max and AppLovinMAX. An unknown platform such as admob and a missing ad_platform
        // both fall back to DIRECT_MONETIZATION_NETWORK.
        for (String p : new String[] {"max", "AppLovinMAX", "IRONSOURCE", "admob"})
            cmd("appsflyer_log_ad_revenue", "{\"params\":{\"ad_platform\":\"" + p + "\"}}");
        cmd("appsflyer_log_ad_revenue", "{\"params\":{}}");
        List<MediationNetwork> networks = new ArrayList<>();
        for (AppsFlyerLib.LoggedAdRevenue r : af.recordedAdRevenues())
            networks.add(r.data.getMediationNetwork());
        assertEquals(List.of(MediationNetwork.APPLOVIN_MAX, MediationNetwork.APPLOVIN_MAX, MediationNetwork.IRONSOURCE,
                MediationNetwork.DIRECT_MONETIZATION_NETWORK, MediationNetwork.DIRECT_MONETIZATION_NETWORK), networks);
    }
}
