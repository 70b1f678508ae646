/*
 * Packages the app's log and profile files from its private files directory into a zip written to
 * a content Uri, and builds timestamped names for such archives. writeArchive fixes the file list,
 * opens the Uri's output stream and hands both to zipper, which adds each listed file that exists
 * as one entry and then closes the stream.
 */
package com.sellevan.common;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;

import com.DRATATIA.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

class ErrorReportGenerator {
    private static final String TAG = "error_report";


    /**
     * Appends the current local time down to the second, so two calls with the same descr in the
     * same second give the same name.
     */
    public static String generateFileName(String descr) {
        Date currentTime = new Date();
        CharSequence timestamp = DateFormat.format("yyyy_MM_dd_HH_mm_ss", currentTime);

        return descr + "_" + timestamp + ".zip";
    }

    /**
     * Returns true once zipper returns; an exception from opening the stream or from writing is
     * logged and gives false. Zipper skips names not present on disk, so an archive can hold any
     * number of the four files, including none.
     */
    public static boolean writeArchive(Context context, Uri uri) {
        try {

            ArrayList<String> fileList = new ArrayList<>(2);
            fileList.add("curr_log.txt");
            fileList.add("prev_log.txt");
            fileList.add("profile.json");
            fileList.add("profiler_results.txt");

            OutputStream dest = context.getContentResolver().openOutputStream(uri);
            zipper(context, fileList, dest);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "failed " + e.toString());
        }
        return false;
    }

    public static void zipper(Context context, ArrayList<String> files, OutputStream dest) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(dest);
        zip.setLevel(Deflater.DEFAULT_COMPRESSION);
        byte data[] = new byte[1024];

        try {
            // Each name resolves against the application's files directory, and a missing file
            // adds no entry.
            for (String name : files) {
                File file = new File(context.getApplicationContext().getFilesDir(), name );
                if (!file.exists()) {
                    continue;
                }

                // The entry is named with the bare file name, so the archive has no folders.
                ZipEntry entry = new ZipEntry(file.getName());
                zip.putNextEntry(entry);

                FileInputStream fis = new FileInputStream(file);
                while (true) {
                    int count = fis.read(data);
                    if (count < 0) break;
                    zip.write(data, 0, count);
                }
                fis.close();

                zip.closeEntry();
            }
        } catch (ZipException e) {
            Log.e(TAG, "ZipException: " + e.toString());
            e.printStackTrace();
        }
        // Only ZipException is caught above, so other IOExceptions go to the caller; on the normal
        // path closing the zip stream finishes the archive and closes dest too.
        zip.close();
        Log.i(TAG, "finished");
    }
}
