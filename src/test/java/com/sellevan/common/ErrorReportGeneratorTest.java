/*
 * Checks ErrorReportGenerator's report file name and the zip it writes to a content Uri. The name
 * is the given prefix, an underscore, the current time as yyyy_MM_dd_HH_mm_ss and .zip. The
 * archive gathers curr_log.txt and profile.json from the app's files directory, and writing
 * returns false when the Uri cannot be opened.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportGeneratorTest {
    @Test
    public void nameHasTheTimeAndTheArchiveHoldsTheLogsThatExist() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        // Stamps are taken just before and just after the call, and either is accepted in case the
        // clock moves to the next second during it.
        String before = format.format(new Date());
        String name = ErrorReportGenerator.generateFileName("crash");
        String after = format.format(new Date());
        assertTrue(name, name.equals("crash_" + before + ".zip") || name.equals("crash_" + after + ".zip"));

        Context context = RuntimeEnvironment.getApplication();
        Files.writeString(new File(context.getFilesDir(), "curr_log.txt").toPath(), "current log");
        Files.writeString(new File(context.getFilesDir(), "profile.json").toPath(), "{}");
        // the document that the user picked for the report
        Uri uri = Uri.parse("content://com.example.documents/document/" + name);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Robolectric's content resolver hands the registered stream to whatever opens this Uri,
        // so the archive bytes land in memory.
        shadowOf(context.getContentResolver()).registerOutputStream(uri, zip);
        assertTrue(ErrorReportGenerator.writeArchive(context, uri));

        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()))) {
            // Entries are read back in order as name=content, so the check also fixes the order of
            // the entries.
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                entries.add(e.getName() + "=" + new String(in.readAllBytes()));
        }
        assertEquals(List.of("curr_log.txt=current log", "profile.json={}"), entries);

        // An authority with no registered stream makes writing fail and return false.
        assertFalse(ErrorReportGenerator.writeArchive(context, Uri.parse("content://no.such.authority/report.zip")));
    }
}
