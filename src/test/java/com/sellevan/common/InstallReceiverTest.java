/*
 * Checks that InstallReceiver, on an INSTALL_REFERRER broadcast, stores the intent's string extras
 * as a JSON object that getData returns until clearData empties it.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    private static void broadcast(Context context, Intent intent) {
        // The broadcast is restricted to this package, and the main looper is idled so the
        // receiver has run before the check.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storesStringExtrasAsJsonUntilCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InstallReceiver.clearData(context);
        broadcast(context, new Intent("com.android.vending.INSTALL_REFERRER"));
        // With no extras getData returns the empty string rather than an empty JSON object.
        assertEquals("", InstallReceiver.getData(context));

        broadcast(context, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store&utm_medium=ad").putExtra("count", 3));
        JSONObject json = new JSONObject(InstallReceiver.getData(context));
        assertEquals("utm_source=store&utm_medium=ad", json.getString("referrer"));
        // The int extra count is skipped and only the string referrer is kept, so the object holds
        // one key.
        assertEquals(1, json.length());

        InstallReceiver.clearData(context);
        assertEquals("", InstallReceiver.getData(context));
    }
}
