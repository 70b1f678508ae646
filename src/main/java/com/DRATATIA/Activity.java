/*
 * Loads the engine's native library at most once per process and runs engine work in submission
 * order on one game thread shared by every instance. While an instance lives, it wraps the
 * process's default uncaught-exception handler so that shouldAbsorb can swallow an exception
 * before the earlier handler sees it. onDestroy puts the earlier handler back.
 */
package com.DRATATIA;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine's activity: loads the engine's native library once per process and runs engine work
 * on the engine's one game thread.
 */
public class Activity extends FragmentActivity {
    private static final String TAG = "DRATATIA";
    private static final String ENGINE_LIBRARY = "main";
    private static boolean s_library_loaded = false;
    /**
     * Static, so every activity instance shares this one thread, and queued runnables run one at a
     * time in the order they were given.
     */
    private static final ExecutorService s_game_thread =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "GameThread"));

    private Thread.UncaughtExceptionHandler m_previous_handler;

    /**
     * Synchronized on the class, so two threads calling at once load the library only once. If
     * loadLibrary throws, the flag stays false and the next call tries again.
     */
    public static synchronized void ensureLoadLibraryForContext(Context context) {
        if (s_library_loaded)
            return;
        Log.i(TAG, "loading " + ENGINE_LIBRARY + " for " + context.getPackageName());
        System.loadLibrary(ENGINE_LIBRARY);
        s_library_loaded = true;
    }

    public void ensureLoadLibrary() {
        ensureLoadLibraryForContext(this);
    }

    public void runOnGameThread(Runnable runnable) {
        s_game_thread.execute(runnable);
    }

    /**
     * Consulted for every uncaught exception: true swallows it, false hands it on to the handler
     * that was installed before.
     */
    public boolean shouldAbsorb(Throwable e) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a local so the lambda forwards to the handler that was current at this onCreate.
        // When there was none, an exception that is not absorbed is not passed on.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        m_previous_handler = previous;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (shouldAbsorb(e)) {
                Log.w(TAG, "absorbed uncaught " + e);
                return;
            }
            if (previous != null)
                previous.uncaughtException(thread, e);
        });
    }

    @Override
    public void onDestroy() {
        // Restores the handler saved in onCreate, so the lambda installed there stops being the
        // default.
        Thread.setDefaultUncaughtExceptionHandler(m_previous_handler);
        super.onDestroy();
    }

    public native void emitOnWheel(float horizontal, float vertical);
}
