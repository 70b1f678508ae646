/*
 * Checks the game's own extensions and services outside the Play Games flow: the shared-data
 * commands and the content provider behind them, the PC-feature query, the Firebase token cache
 * and the Play Services availability check. The shared-data commands store through the activity
 * and read back through the provider URI, so both views must agree. Engine, GoogleApiAvailability
 * and FirebaseMessaging are reset before every test because their recorded state and configured
 * answers persist across tests.
 */
package com.ralnoren.openhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalsatix.SBFirebaseMessangingService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class GameExtensionsTest {
    /**
     * The one URI the provider serves; any other path under the same authority counts as unknown.
     */
    private static final String OWN_URI = "content://com.ralnoren.openhouse.dataprovider/shared_data";

    @Before
    public void resetServices() {
        Engine.reset(); // the engine log outlives a test; Robolectric resets no custom shadow
        GoogleApiAvailability.reset();
        FirebaseMessaging.reset();
    }

    @Test
    public void sharedDataIsStoredAndServedByTheProvider() throws Exception {
        Activity activity = ActivityTest.launch().setup().get();
        // Before anything is shared, both reads answer an empty string, not null.
        assertEquals("", activity.processPlatformExtension("get_my_shared_data", ""));
        assertEquals("", activity.processPlatformExtension("query_shared_data", OWN_URI));
        assertEquals("true", activity.processPlatformExtension("share_data", "{\"level\":7}"));
        assertEquals("{\"level\":7}", activity.processPlatformExtension("get_my_shared_data", ""));
        // The stored string comes back verbatim, from the command and from a provider query alike.
        assertEquals("{\"level\":7}", activity.processPlatformExtension("query_shared_data", OWN_URI));
    }

    @Test
    public void providerServesOnlyItsOwnUri() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri other = Uri.parse("content://com.ralnoren.openhouse.dataprovider/other");
        try (Cursor cursor = resolver.query(other, null, null, null, null)) {
            // An unknown path still yields a cursor, with zero rows rather than null.
            assertEquals(0, cursor.getCount());
        }
        assertEquals("vnd.android.cursor.dir/text", resolver.getType(Uri.parse(OWN_URI)));
        // getType, unlike query, rejects an unknown path with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(other));
        Activity activity = ActivityTest.launch().setup().get();
        activity.processPlatformExtension("share_data", "mine");
        // Data shared by the game is not served under another path, so the command answers ""
        // there.
        assertEquals("", activity.processPlatformExtension("query_shared_data", other.toString()));
    }

    @Test
    public void gpgOnPcOnlyWithThePcFeature() throws Exception {
        Activity activity = ActivityTest.launch().setup().get();
        // Without the feature the command answers null, not "false".
        assertNull(activity.processPlatformExtension("is_gpg_on_pc", ""));
        shadowOf(activity.getPackageManager())
                .setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertEquals("true", activity.processPlatformExtension("is_gpg_on_pc", ""));
    }

    @Test
    public void newTokenIsCachedAndHandedToTheEngine() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildService(SBFirebaseMessangingService.class).create().get().onNewToken("token-1");
        // onNewToken both caches the token and reports it to the engine under "PNToken".
        assertEquals("token-1", SBFirebaseMessangingService.getToken_2(context));
        assertEquals(List.of("token-1"), Engine.responses("PNToken"));
    }

    @Test
    public void withoutATokenItIsFetchedCachedAndHandedToTheEngine() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseMessaging.setTokenFailure(new java.io.IOException("offline"));
        // A failing fetch leaves nothing cached and reports nothing.
        assertNull(SBFirebaseMessangingService.getToken_2(context));
        assertTrue(Engine.responses("PNToken").isEmpty());

        FirebaseMessaging.setTokenFailure(null);
        // getToken_2 answers from the cache, so the call that starts a successful fetch still
        // returns null; the fetched token reaches the engine and the cache, and the next call
        // returns it.
        assertNull(SBFirebaseMessangingService.getToken_2(context));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(List.of(token), Engine.responses("PNToken"));
        assertEquals(token, SBFirebaseMessangingService.getToken_2(context));
    }

    @Test
    public void playServicesAvailableOnlyOnSuccess() {
        Context context = RuntimeEnvironment.getApplication();
        // True under the default status; SERVICE_MISSING makes it false.
        assertTrue(SBFirebaseMessangingService.isGooglePlayServicesAvailable(context));
        GoogleApiAvailability.setStatus(ConnectionResult.SERVICE_MISSING);
        assertFalse(SBFirebaseMessangingService.isGooglePlayServicesAvailable(context));
    }
}
