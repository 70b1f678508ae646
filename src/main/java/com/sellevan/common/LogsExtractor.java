/*
 * Shares files from the app's private files directory with another package on request. onReceive
 * checks a fixed sign value, then extract_data turns each requested name into a FileProvider
 * content URI via extract_file, grants the destination read access and broadcasts the list. The
 * outcome goes back through setResultData. Names that resolve outside the files directory or do
 * not exist are skipped, so the sent list may be shorter than the request or empty.
 */
package com.sellevan.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LogsExtractor extends BroadcastReceiver {
    private final static String TAG = "LogExtract";

    private final static String SIGN_KEY = "sign";
    private final static String PACKAGE_KEY = "package";
    private final static String FILES_LIST_KEY = "files";


    /**
     * Canonical paths resolve "..", symlinks and extra separators first. The added separator stops
     * a sibling such as ".../files2" from counting as inside ".../files", and the directory itself
     * also fails; any I/O error counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    private Uri extract_file(Context context, String file_name) {
        File files_dir = context.getApplicationContext().getFilesDir();
        // file_name is taken relative to the files dir: "logs/a.txt" resolves under it, while
        // "../shared_prefs/x.xml" is rejected by the check below.
        File pub_file = new File(files_dir, file_name);
        if (!isInsideDir(files_dir, pub_file)) {
            Log.e(TAG, "file outside of files dir " + file_name);
            return null;
        }
        if (!pub_file.exists()) {
            Log.e(TAG, "file not exists " + file_name);
            return null;
        }

        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws; that exception lands in onReceive's catch.
        String authority = context.getApplicationContext().getPackageName() + ".fileprovider";
        // Opens the file to all users at the file-system level, beyond the URI grant.
        pub_file.setReadable(true, false);
        return FileProvider.getUriForFile(context.getApplicationContext(), authority, pub_file);
    }

    private void extract_data(Context context, String destination, ArrayList<String> files_names) {
        Intent out_intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Replaces ACTION_SEND_MULTIPLE with the custom action, so receivers must listen for that
        // action.
        out_intent.setAction("com.sellevan.log_extract.LOGS");

        ArrayList<Uri> extracted_files = new ArrayList<Uri>(files_names.size());

        for(String file_name : files_names) {
            Log.i(TAG, "extract file " + file_name);

            Uri file_uri = extract_file(context, file_name);
            if (file_uri == null) {
                continue;
            }

            extracted_files.add(file_uri);
            // Grants each URI to the named package, in addition to the flag set on the broadcast.
            context.grantUriPermission(destination, file_uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        out_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        out_intent.putExtra(PACKAGE_KEY, context.getApplicationContext().getPackageName());
        out_intent.putParcelableArrayListExtra(FILES_LIST_KEY, extracted_files);

        // Sent even when no file was extracted, with an empty list.
        context.getApplicationContext().sendBroadcast(out_intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle;
        Log.i(TAG, "onReceive");

        try {
            bundle = intent.getExtras();
            if (bundle != null) {
                // A missing sign defaults to "invalid", so only an explicitly matching value
                // passes.
                CharSequence sign = bundle.getCharSequence(SIGN_KEY, "invalid");
                if (sign == null || !sign.equals("rbx.sign.valid")) {
                    Log.e(TAG, "invalid sign");
                    this.setResultData("Invalid sign");
                    return;
                }

                // A missing package extra makes toString throw, and a missing file list fails
                // inside extract_data; both are reported through the catch below.
                extract_data(context, bundle.getCharSequence(PACKAGE_KEY).toString(), bundle.getStringArrayList(FILES_LIST_KEY));
                this.setResultData("Success");

            } else {
                Log.e(TAG, "Extras are null");
            }

        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.toString());
            // The exception text becomes the result data, which only an ordered-broadcast sender
            // sees.
            this.setResultData(ex.toString());
        }
    }
}
