/*
 * Activity base for builds without the MRGS service: its GDPR hooks only log, and its lifecycle
 * overrides log and delegate to BaseActivity. reportGDPRAccepted posts startWithGDPRAccepted(true)
 * to the UI thread no matter what the user chose, and subclasses can override
 * startWithGDPRAccepted to act on it.
 */
package com.sellevan.common;

import android.os.Bundle;

import com.DRATATIA.Log;

public abstract class MRGSActivity extends BaseActivity {
    private final String TAG = "MRGSActivity (no_mrgs)";

    public void reportGDPRAccepted(boolean is_user_accept) {
        Log.i(TAG, "reportGDPRAccepted");
        syncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // is_user_accept is not read; true is always passed on.
                startWithGDPRAccepted(true);
            }
        });
    }

    public void startWithGDPRAccepted(boolean ads_allowed) {
        Log.i(TAG, "startWithGDPRAccepted");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        // Runs before super.onCreate, so everything the base onCreate does happens after
        // ensureLoadLibrary.
        ensureLoadLibrary();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }
}
