/*
 * Captures the extras of an incoming broadcast and keeps them as a JSON string in the default
 * shared preferences, where getData reads it and clearData removes it. Only text values are kept,
 * and each receive overwrites the previous record. Both accessors log and swallow errors, so
 * callers get "" or nothing rather than an exception.
 */
package com.sellevan.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReceiver";
    public static final String STORAGE_KEY = TAG + "-data";

    /**
     * Returns "" when nothing was stored or the read failed.
     */
    public static String getData(Context context) {
        String ret = "";

        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            ret = sp.getString(STORAGE_KEY, "");
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.toString());
        }

        return ret;
    }

    public static void clearData(Context context) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            // commit writes synchronously, so a getData right after sees the removal.
            editor.remove(STORAGE_KEY).commit();
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.toString());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.i(TAG, "onReceive");

        try {
            if (bundle != null) {
                Log.i(TAG, "Extras:");
                // Every key and value is logged at error level, before any filtering.
                for (String key : bundle.keySet()) {
                    Log.e(TAG, key + " -> " + bundle.get(key));
                }

                JSONObject json = new JSONObject();
                for (String key : bundle.keySet()) {
                    try {
                        // getCharSequence returns null for values that are not text, such as an
                        // int extra, so those keys are left out of the JSON.
                        CharSequence value = bundle.getCharSequence(key);
                        if (value != null) {
                            json.put(key, value);
                        }

                    } catch(JSONException ex) {
                        /* ignore */
                    }
                }

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();
                // Replaces any earlier record wholesale; a bundle with no text values stores "{}".
                editor.putString(STORAGE_KEY, json.toString()).commit();
            } else {
                Log.e(TAG, "Extras are null");
            }

        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.toString());
        }
    }
}
