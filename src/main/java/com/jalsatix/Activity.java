/*
 * Extends the base activity so that registered platform extensions follow its lifecycle and can
 * answer engine requests. The create, start, resume, pause, stop, destroy and save-state overrides
 * call the superclass first and then notify every extension in registration order.
 * onActivityResult and processPlatformExtension instead stop at the first extension that claims
 * the call.
 */
package com.jalsatix;

import android.content.Intent;
import android.os.Bundle;

import com.DRATATIA.Log;

import java.util.ArrayList;

public class Activity extends com.DRATATIA.Activity {

    /**
     * Static, so registrations outlive any single activity instance; the list is also the lock for
     * the synchronized loops.
     */
    private static ArrayList<PlatformExtension> m_platform_extensions = new ArrayList<>();

    /**
     * Appends without a duplicate check, so the same instance registered twice gets every callback
     * twice. Registration order decides which extension gets the first claim on results and
     * requests.
     */
    public static void registerPlatformExtension(PlatformExtension platformExtension) {
        m_platform_extensions.add(platformExtension);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PlatformExtension platformExtension : m_platform_extensions) {
            // A true return consumes the result, so later extensions and the superclass never see
            // it.
            if (platformExtension.onActivityResult(this, requestCode, resultCode, data)) {
                return;
            }
        }
        // Reached only when no extension claimed the request code, including when none are
        // registered.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        synchronized(m_platform_extensions)
        {
            for (PlatformExtension platformExtension : m_platform_extensions)
                platformExtension.onActivityCreated(this, savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        synchronized(m_platform_extensions)
        {
            for (PlatformExtension platformExtension : m_platform_extensions)
                platformExtension.onActivityDestroyed(this);
        }
    }

    public void onError(Exception ex) {
        Log.e("activity", "Error : " + ex.toString());
    }

    @Override
    public void onPause() {
        super.onPause();

        synchronized (m_platform_extensions) {
            for (PlatformExtension platformExtension : m_platform_extensions)
                platformExtension.onActivityPaused(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        synchronized (m_platform_extensions) {
            for (PlatformExtension platformExtension : m_platform_extensions)
                platformExtension.onActivityResumed(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        synchronized(m_platform_extensions)
        {
            for (PlatformExtension platformExtension : m_platform_extensions)
                platformExtension.onActivitySaveInstanceState(this, outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        synchronized (m_platform_extensions) {
            for (PlatformExtension platformExtension : m_platform_extensions)
                platformExtension.onActivityStarted(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        synchronized (m_platform_extensions) {
            for (PlatformExtension platformExtension : m_platform_extensions)
                platformExtension.onActivityStopped(this);
        }
    }

    /**
     * Returns the first non-null answer in registration order, so an extension that returns null
     * for an action it does not know passes it to the next one; null means no extension handled
     * it.
     */
    public String processPlatformExtension(String action, String data) {
        synchronized (m_platform_extensions) {
            for (PlatformExtension platformExtension : m_platform_extensions) {
                String result = platformExtension.process(this, action, data);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }
}
