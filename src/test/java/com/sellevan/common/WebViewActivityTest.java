/*
 * Tests the in-app browser activity used for web checkouts. It reads a JSON request from the data
 * extra, loads the url in a WebView, and finishes with RESULT_OK and a data string that is either
 * a URL matching an exit rule or "close". Each navigation goes through processUrl, which keeps
 * http and https pages in the view, hands other schemes to an app that can open them, and ends the
 * page when a URL matches redirect_urls_to_exit. The game activity starts it for
 * fx_native_iap_purchase and forwards its result, or "close" on a cancel, to the engine.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralnoren.openhouse.Activity;
import com.ralnoren.openhouse.ActivityTest;

import engine.Engine;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "https://pay.example/checkout";

    @Before
    public void setUp() {
        Engine.reset(); // the engine log outlives a test; Robolectric resets no custom shadow
    }

    /**
     * Builds the activity directly from an intent carrying the request JSON, without going through
     * the game.
     */
    private static WebViewActivity open(String data) {
        Intent intent = new Intent().putExtra("data", data);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(WebViewActivity web) {
        // Relies on the content view's first child being a FrameLayout whose first child is the
        // WebView.
        FrameLayout root = (FrameLayout) ((FrameLayout) web.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) root.getChildAt(0);
    }

    /** The page navigates to url, as the WebView asks its client. */
    private static boolean navigate(WebViewActivity web, String url) {
        WebView view = webView(web);
        // Calls the client directly, as the WebView would for a main-frame GET without a gesture;
        // true means the client handled the URL instead of loading it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    /**
     * Asserts that the activity finished with RESULT_OK before reading its data extra.
     */
    private static String result(WebViewActivity web) {
        ShadowActivity shadow = shadowOf(web);
        assertTrue(web.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringExtra("data");
    }

    @Test
    public void fxPurchaseOpensThePageAndAnswersTheRedirectUrlOrClose() throws Exception {
        Activity game = ActivityTest.launch().setup().get();
        String data = "{\"url\":\"" + PAGE + "\",\"redirect_urls_to_exit\":[\"/done\"]}";
        assertEquals("pending", game.processPlatformExtension("fx_native_iap_purchase", data));
        // The command starts the browser activity for a result, and the test builds the browser
        // from that same intent.
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        assertEquals(PAGE, shadowOf(webView(web)).getLastLoadedUrl());

        String redirect = "https://pay.example/done?order=7";
        assertTrue(navigate(web, redirect));
        // The game first receives the browser's real result, then a cancel with no data, which the
        // engine gets as "close".
        shadowOf(game).receiveResult(started, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        shadowOf(game).receiveResult(started, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(List.of(redirect, "close"), Engine.responses("fx_native_iap_purchase"));
    }

    @Test
    public void urlRules() {
        WebViewActivity web = open("{\"url\":\"" + PAGE + "\",\"redirect_urls_to_exit\":[\"token=\"]}");
        Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:help@pay.example"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(web.getPackageManager()).addResolveInfoForIntent(mail, mailApp);

        // Web pages that match no exit rule stay in the view, over https or http.
        assertFalse(web.processUrl("https://pay.example/step2"));
        assertFalse(web.processUrl("http://pay.example/step2"));
        // The app's own scheme is claimed but opens nothing.
        assertTrue(web.processUrl("openhouse://home"));
        assertNull(shadowOf(web).getNextStartedActivity());
        // A scheme that some app resolves is opened in that app.
        assertTrue(web.processUrl("mailto:help@pay.example"));
        assertEquals("mailto:help@pay.example", shadowOf(web).getNextStartedActivity().getDataString());
        // An unknown scheme that nothing resolves is left to the WebView and does not end the
        // page.
        assertFalse(web.processUrl("unknown:x"));
        assertFalse(web.isFinishing());
        // The exit rule matches "token=" inside the query string and ends the page with the full
        // URL.
        assertTrue(web.processUrl("https://x.example/?a=1&token=abc"));
        assertEquals("https://x.example/?a=1&token=abc", result(web));

        // A non-empty allow list decides alone: a listed scheme (even https) goes out, all else stays.
        web = open("{\"url\":\"" + PAGE + "\",\"allowed_app_url_schemes\":[\"https\"]}");
        Intent https = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/app"));
        // The https intent must resolve to an app, here reusing the mail app's info, before it can
        // be opened outside.
        shadowOf(web.getPackageManager()).addResolveInfoForIntent(https, mailApp);
        assertTrue(web.processUrl("https://store.example/app"));
        assertEquals("https://store.example/app", shadowOf(web).getNextStartedActivity().getDataString());
        assertFalse(web.processUrl("openhouse://home"));
        assertFalse(web.processUrl("mailto:help@pay.example"));
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void backCloseItemAndEmptyUrlEndIt() {
        WebViewActivity web = open("{\"url\":\"" + PAGE + "\"}");
        // Back is consumed and finishes the page with "close".
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("close", result(web));

        web = open("{\"url\":\"" + PAGE + "\"}");
        // The close menu item is looked up by its resource name.
        int close = web.getResources().getIdentifier("action_close", "id", web.getPackageName());
        assertTrue(shadowOf(web).clickMenuItem(close));
        assertEquals("close", result(web));

        // An empty url finishes the activity at once.
        assertTrue(open("{\"url\":\"\"}").isFinishing());
    }
}
