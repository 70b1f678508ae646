/*
 * Provides the shared launch helpers for the game's Robolectric tests, plus a check that launching
 * wires up the platform extensions. extensions() exposes the activity class's static extension
 * list by reflection, so tests can read its order and remove the probes they register. launch()
 * builds, but does not start, the manifest's launcher activity, and callers drive its lifecycle
 * through the returned controller. idle() alternates between the game thread and the main looper.
 */
package com.ralnoren.openhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.jalsatix.PlatformExtension;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    @SuppressWarnings("unchecked")
    public static List<PlatformExtension> extensions() throws Exception {
        // Reflection is needed because the field is private; get(null) works because it is static,
        // and the list returned is the live one, so removing from it unregisters an extension for
        // every later launch.
        Field f = com.jalsatix.Activity.class.getDeclaredField("m_platform_extensions");
        f.setAccessible(true);
        return (List<PlatformExtension>) f.get(null);
    }

    /** Launches the manifest's launcher activity, as Android does. */
    public static ActivityController<Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails at once if the manifest's launcher is not this package's Activity, so no test runs
        // a different entry point unnoticed.
        assertEquals(Activity.class.getName(), intent.getComponent().getClassName());
        // Only builds the controller; the caller chooses setup() or single lifecycle steps.
        return Robolectric.buildActivity(Activity.class, intent);
    }

    /** Lets the main looper and the engine's game thread run, in turns, what they hand each other. */
    public static void idle(com.DRATATIA.Activity activity) throws Exception {
        // Three rounds let work pass from game thread to main thread and back more than once; each
        // round waits up to five seconds for the game thread to run a posted countdown, then
        // drains the main looper.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            activity.runOnGameThread(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static class Probe extends PlatformExtension {
        final List<String> events = new ArrayList<>();
        com.jalsatix.Activity activity;

        /**
         * Keeps the activity it was created with, so the test can check that the extension
         * received the launched instance itself.
         */
        @Override public void onActivityCreated(com.jalsatix.Activity a, Bundle b) { activity = a; events.add("created"); }
        @Override public void onActivityStarted(com.jalsatix.Activity a) { events.add("started"); }
        @Override public void onActivityResumed(com.jalsatix.Activity a) { events.add("resumed"); }
        @Override public void onActivityPaused(com.jalsatix.Activity a) { events.add("paused"); }
        @Override public void onActivityStopped(com.jalsatix.Activity a) { events.add("stopped"); }
        @Override public void onActivityDestroyed(com.jalsatix.Activity a) { events.add("destroyed"); }
    }

    @Test
    public void launchRegistersElevenExtensionsInOrderAndDrivesTheirLifecycle() throws Exception {
        ActivityController<Activity> controller = launch();
        List<String> names = new ArrayList<>();
        // Read before setup(): the eleven built-in extensions are already registered, in this
        // order, once the controller exists.
        for (PlatformExtension e : extensions())
            names.add(e.getClass().getSimpleName());
        assertEquals(List.of(
                "FirebasePNPlatformExtension", "GPSPlatformExtension", "IAPPlatformExtension",
                "FacebookPlatformExtension", "DidomiPlatformExtension", "VideoAdPlatformExtension",
                "VideoAdMaxPlatformExtension", "AppsFlyerPlatformExtension",
                "GooglePlayGamesPlatformExtension", "SharedContentPlatformExtension",
                "IAPFxNativePlatformExtension"), names);

        Probe probe = new Probe();
        // Registered before setup(), so it sees onActivityCreated and every later callback.
        com.jalsatix.Activity.registerPlatformExtension(probe);
        try {
            Activity activity = controller.setup().get();
            // s_library_loaded is a private static flag on the com.DRATATIA.Activity base class;
            // the test expects setup() to have set it.
            Field loaded = com.DRATATIA.Activity.class.getDeclaredField("s_library_loaded");
            loaded.setAccessible(true);
            assertTrue(loaded.getBoolean(null));
            assertSame(activity, probe.activity);
            controller.pause().stop().destroy();
            assertEquals(List.of("created", "started", "resumed", "paused", "stopped", "destroyed"), probe.events);
        } finally {
            extensions().remove(probe);
        }
    }
}
