/*
 * Checks how the game activity routes work to its registered platform extensions and how it
 * handles input and system queries. Commands and activity results walk the extension list in
 * registration order: a command stops at the first extension whose process returns non-null, and a
 * result stops at the first onActivityResult that returns true. Probes are appended after the
 * built-in extensions and removed again in finally blocks, because the list is static and would
 * otherwise carry them into later tests. Further tests cover mouse wheel dispatch, the
 * uncaught-exception handler installed at setup, memory figures and package lookup.
 */
package com.ralnoren.openhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.jalsatix.PlatformExtension;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /** Answers one action and claims one request code; records the codes it sees. */
    static class Probe extends PlatformExtension {
        final String action, answer;
        final int code;
        final List<Integer> seen = new ArrayList<>();

        Probe(String action, String answer, int code) { this.action = action; this.answer = answer; this.code = code; }

        /**
         * Returning null means "not mine", which lets the activity try the next extension.
         */
        @Override public String process(com.jalsatix.Activity a, String act, String data) { return act.equals(action) ? answer : null; }

        @Override public boolean onActivityResult(com.jalsatix.Activity a, int requestCode, int resultCode, Intent data) {
            seen.add(requestCode);
            // Records every code it is offered, claimed or not, so the test can tell which results
            // got past the earlier extensions.
            return requestCode == code;
        }
    }

    /**
     * Declared here with the same simple name as the platform's exception; the test expects the
     * installed handler to absorb it, so the handler's match does not depend on the platform class
     * itself.
     */
    static class CannotDeliverBroadcastException extends RuntimeException {}

    @Before
    public void resetEngine() {
        Engine.reset(); // the engine log outlives a test; Robolectric resets no custom shadow
    }

    @Test
    public void commandsGoToTheFirstExtensionThatAnswersAndUnknownOnesGetNull() throws Exception {
        Activity activity = ActivityTest.launch().setup().get();
        // first and second share an action, so the answer shows which of the two the dispatch
        // reached.
        Probe first = new Probe("probe_cmd", "first", -1), second = new Probe("probe_cmd", "second", -1);
        Probe sharer = new Probe("share_data", "probe", -1);
        com.jalsatix.Activity.registerPlatformExtension(first);
        com.jalsatix.Activity.registerPlatformExtension(second);
        com.jalsatix.Activity.registerPlatformExtension(sharer);
        try {
            assertEquals("first", activity.processPlatformExtension("probe_cmd", ""));
            // the game's own extension, registered earlier, answers before the probe
            assertEquals("true", activity.processPlatformExtension("share_data", "x"));
            // An action no extension answers comes back as null rather than as an error.
            assertNull(activity.processPlatformExtension("no_such_command", "{}"));
        } finally {
            ActivityTest.extensions().removeAll(List.of(first, second, sharer));
        }
    }

    @Test
    public void activityResultStopsAtTheFirstExtensionThatClaimsIt() throws Exception {
        Activity activity = ActivityTest.launch().setup().get();
        Probe probe = new Probe("", null, 777);
        com.jalsatix.Activity.registerPlatformExtension(probe);
        try {
            // Each code is started for a result and answered as cancelled with null data, so every
            // extension consulted must cope with a null Intent.
            for (int code : new int[] {1234, 100500200, 777}) {
                Intent request = new Intent("probe.REQUEST_" + code);
                activity.startActivityForResult(request, code);
                shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
            }
            // 1234 is no extension's (Facebook's SDK claims only its own codes); 100500200 is the web purchase's
            assertEquals(List.of(1234, 777), probe.seen);
            // The web purchase's cancelled result becomes a single "close" response for the
            // engine.
            assertEquals(List.of("close"), Engine.responses("fx_native_iap_purchase"));
        } finally {
            ActivityTest.extensions().remove(probe);
        }
    }

    @Test
    public void mouseWheelReachesTheEngineOnlyForPointerScroll() throws Exception {
        Activity activity = ActivityTest.launch().setup().get();
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        // A mouse-source scroll with 0.5 horizontal and -1 vertical; the hover and joystick copies
        // differ from it only in action and source.
        props.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_HSCROLL, 0.5f);
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, -1f);
        long now = SystemClock.uptimeMillis();
        MotionEvent scroll = MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[] {props}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        MotionEvent hover = MotionEvent.obtain(scroll);
        hover.setAction(MotionEvent.ACTION_HOVER_MOVE);
        MotionEvent joystick = MotionEvent.obtain(scroll);
        joystick.setSource(InputDevice.SOURCE_JOYSTICK);

        // Pointer scroll and hover are both consumed, but only the scroll is expected to reach
        // emitOnWheel; the joystick copy is not consumed.
        assertTrue(activity.dispatchGenericMotionEvent(scroll));
        assertTrue(activity.dispatchGenericMotionEvent(hover));
        assertFalse(activity.dispatchGenericMotionEvent(joystick));
        // Idling before the engine log is read lets anything the dispatch posted to the main
        // thread run.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        List<Engine.Call> wheel = Engine.calls("emitOnWheel");
        assertEquals(1, wheel.size());
        // Arguments arrive unscaled, horizontal first and then vertical, with their signs kept.
        assertEquals(0.5f, wheel.get(0).args[0]);
        assertEquals(-1f, wheel.get(0).args[1]);
    }

    @Test
    public void uncaughtCannotDeliverBroadcastIsAbsorbedAndOthersAreHandedOn() throws Exception {
        // The default handler is global to the JVM, so the previous one is saved and restored in
        // finally.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before setup, so the activity's handler wraps this recorder and hands
        // exceptions on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            ActivityTest.launch().setup();
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            RuntimeException other = new IllegalStateException("boom");
            installed.uncaughtException(Thread.currentThread(), new CannotDeliverBroadcastException());
            installed.uncaughtException(Thread.currentThread(), other);
            // Only the IllegalStateException reaches the previous handler; the broadcast exception
            // stops at the installed one.
            assertEquals(List.of(other), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void memoryInBytesAndInstalledEnabledPackages() throws Exception {
        Activity activity = ActivityTest.launch().setup().get();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3,221,225,472 bytes and 8L << 30 is 8,589,934,592; the getters are expected
        // to return these byte counts unchanged.
        info.availMem = 3L << 30;
        info.totalMem = 8L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(3L << 30, activity.getFreeMemory());
        assertEquals(8L << 30, activity.getTotalMemory());

        for (String name : new String[] {"com.example.on", "com.example.off"}) {
            PackageInfo pkg = new PackageInfo();
            pkg.packageName = name;
            pkg.applicationInfo = new ApplicationInfo();
            pkg.applicationInfo.packageName = name;
            // "com.example.on" is installed enabled and "com.example.off" is installed disabled.
            pkg.applicationInfo.enabled = name.endsWith("on");
            shadowOf(activity.getPackageManager()).installPackage(pkg);
        }
        // Being installed is not enough: a disabled package counts as not installed, the same as
        // an absent one.
        assertTrue(activity.isPackageInstalled("com.example.on"));
        assertFalse(activity.isPackageInstalled("com.example.off"));
        assertFalse(activity.isPackageInstalled("com.example.absent"));
    }
}
