/*
 * Sets the hooks an extension can override: activity lifecycle callbacks, activity results and
 * engine commands. A command gets a synchronous String back from process, and any later answer
 * goes through nativeResponse under the same action name. IAPPlatformExtension, for example,
 * answers "pending" at once and the result afterwards.
 */
package com.jalsatix;

import android.content.Intent;
import android.os.Bundle;

/**
 * A platform extension registered with Activity.registerPlatformExtension. Every callback does
 * nothing here; an extension overrides the ones it needs.
 */
public class PlatformExtension {
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    public void onActivityStarted(Activity activity) {}

    public void onActivityResumed(Activity activity) {}

    public void onActivityPaused(Activity activity) {}

    public void onActivityStopped(Activity activity) {}

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    public void onActivityDestroyed(Activity activity) {}

    /**
     * Returns true when this extension claims the result, so no later extension sees it.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Answers an engine command, or null when this extension does not handle it.
     */
    public String process(Activity activity, String action, String data) {
        // The default null leaves the command for another handler.
        return null;
    }

    /**
     * Sends an asynchronous answer to the engine.
     */
    public static native void nativeResponse(String action, String data);
}
