/*
 * Runs the game activity once, outside any assertion. The launcher class is read from the
 * installed manifest at run time, the command and data come from system properties with defaults,
 * and the engine log is printed only after the activity is destroyed.
 */
package com.ralnoren.openhouse;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import engine.Engine;

/**
 * The start, not a test: launches the manifest's launcher activity under Robolectric, takes it to
 * resumed, sends one engine command (-Dcommand, -Ddata) through processPlatformExtension, prints
 * the answer and what reached the engine stand-in, and takes the activity down. The README's start
 * command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher is looked up at run time, so this runs whatever class the manifest names;
        // the cast below needs it to extend com.jalsatix.Activity.
        Class<? extends android.app.Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class);

        ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        com.jalsatix.Activity activity = (com.jalsatix.Activity) controller.get();
        System.out.println("launched and resumed: " + activity.getClass().getName());

        // Without -Dcommand, get_my_shared_data runs with empty data.
        String command = System.getProperty("command", "get_my_shared_data");
        String data = System.getProperty("data", "");
        String answer = activity.processPlatformExtension(command, data);
        System.out.println("processPlatformExtension(" + command + ", " + data + ") -> " + answer);

        // The activity is torn down before the log is printed, so engine calls made while pausing,
        // stopping and destroying also appear in it.
        controller.pause().stop().destroy();
        System.out.println("engine log:");
        for (Engine.Call call : Engine.log())
            System.out.println("  " + call);
    }
}
