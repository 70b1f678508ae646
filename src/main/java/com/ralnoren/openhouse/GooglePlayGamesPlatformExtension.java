/*
 * Answers the "is_gpg_on_pc" action with "true" when the package manager reports the checked
 * system feature, and with null otherwise or for any other action.
 */
package com.ralnoren.openhouse;

import android.content.pm.PackageManager;

import com.DRATATIA.Log;
import com.jalsatix.PlatformExtension;

public class GooglePlayGamesPlatformExtension extends PlatformExtension
{
    private static final String TAG = "gpg_extension";

    public GooglePlayGamesPlatformExtension() {}

    @Override public String process(com.jalsatix.Activity activity, String action, String data) {

        if (action.equals("is_gpg_on_pc")) {
            Log.i(TAG,"is_gpg_on_pc");
            PackageManager packageManager = activity.getPackageManager();
            // A null return, not "false", is the negative answer.
            if (packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
                Log.i(TAG, "Found com.google.android.play.feature.HPE_EXPERIENCE feature, game is running on PC");
                return "true";
            }

            return null;
        }

        return null;
    }
}
