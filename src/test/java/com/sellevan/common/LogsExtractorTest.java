/*
 * Checks the log-sharing broadcast receiver end to end under Robolectric. Each test sends it an
 * ordered broadcast naming a caller package, relative file paths and an optional sign, reads back
 * the result data the receiver set, and inspects the broadcasts it sent in reply. With a valid
 * sign there is one reply, addressed with this app's package and carrying file-provider content
 * URIs only for existing files inside the files directory. A bad or absent sign gives an error
 * string and no reply.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogsExtractorTest {
    /**
     * Shared by both helpers: broadcasts are sent from it, and its shadow records the ones the
     * receiver sends back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** An ordered broadcast to the manifest's receiver, as another app sends it; returns the result data. */
    private String extract(String sign, String... files) {
        // Addressing the intent by component reaches the receiver declared in the manifest, so no
        // runtime registration is needed.
        Intent intent = new Intent().setComponent(new ComponentName(app, LogsExtractor.class))
                .putExtra("package", "com.example.collector")
                .putStringArrayListExtra("files", new ArrayList<>(List.of(files)));
        if (sign != null)
            intent.putExtra("sign", sign);
        // A one-element array lets the anonymous final receiver hand the result data back out.
        String[] result = new String[1];
        // The final receiver runs last in the ordered chain, so getResultData holds whatever
        // LogsExtractor set; because the initial data is null, a null return means the receiver
        // set nothing.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, null, null);
        // Ordered broadcasts are delivered on the main looper, so it must be idled before the
        // receiver and the final receiver have run.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /**
     * Keeps only broadcasts with the reply action and ignores anything else the shadow recorded.
     */
    private List<Intent> sent() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.sellevan.log_extract.LOGS".equals(i.getAction())).toList();
    }

    @Test
    public void sharesTheFilesOfTheFilesDirectoryAsContentUris() throws Exception {
        Files.writeString(new File(app.getFilesDir(), "curr_log.txt").toPath(), "log text");
        new File(app.getFilesDir(), "logs").mkdirs();
        Files.writeString(new File(app.getFilesDir(), "logs/old.txt").toPath(), "old");
        // Written in the parent of the files directory, so "../secret.txt" names a file that
        // exists but lies outside it; missing.txt never exists.
        Files.writeString(new File(app.getFilesDir().getParentFile(), "secret.txt").toPath(), "secret");

        assertEquals("Success", extract("rbx.sign.valid", "curr_log.txt", "../secret.txt", "missing.txt", "logs/old.txt"));
        assertEquals(1, sent().size());
        Intent out = sent().get(0);
        assertEquals(app.getPackageName(), out.getStringExtra("package"));
        List<String> contents = new ArrayList<>();
        // Each URI is opened through the app's own content resolver, which proves the provider
        // serves it; the last path segment plus the contents gives, for example, "curr_log.txt:log
        // text".
        for (Uri uri : out.<Uri>getParcelableArrayListExtra("files")) {
            assertEquals("content://com.ralnoren.openhouse.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                contents.add(uri.getLastPathSegment() + ":" + new String(in.readAllBytes()));
            }
        }
        // Only the two files inside the files directory come back, in request order; the escaping
        // path and the missing file are skipped without failing the request.
        assertEquals(List.of("curr_log.txt:log text", "old.txt:old"), contents);
    }

    @Test
    public void aBadOrMissingSignSendsNothing() {
        assertEquals("Invalid sign", extract("forged", "curr_log.txt"));
        // A null sign leaves the extra off entirely, and that must be refused just like a wrong
        // value.
        assertEquals("Invalid sign", extract(null, "curr_log.txt"));
        assertEquals(0, sent().size());
    }
}
