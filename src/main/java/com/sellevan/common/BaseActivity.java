/*
 * Adds what the game shell offers the engine on top of the engine activity: notification
 * scheduling and package checks left abstract for a concrete activity, a blocking run on the UI
 * thread, a web view opened for a result, and two notification channels created on every onCreate.
 */
package com.sellevan.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.DRATATIA.Log;

import java.util.concurrent.CountDownLatch;

/**
 * Base of the game's activity stack: the engine's notification calls, the web view screen and the
 * two notification channels.
 */
public abstract class BaseActivity extends com.jalsatix.Activity {
    private static final String TAG = "BaseActivity";

    public abstract void BeginSchedule();

    public abstract void CancelAllNotifications(int max_tag);

    public abstract void ScheduleNotification(int time, String title, String text, int tag, String type,
                                              boolean isSilent, boolean hasBg, boolean setFlag);

    public abstract boolean isPackageInstalled(String packageName);

    /**
     * Runs the runnable on the UI thread and returns once it has run.
     */
    public void syncRunOnUiThread(final Runnable runnable) {
        // On the main thread the runnable runs inline. Posting and waiting here would never
        // return, since the latch could only count down on this same thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }

        final CountDownLatch done = new CountDownLatch(1);
        runOnUiThread(() -> {
            try {
                runnable.run();
            } finally {
                // Counting down in finally means an exception from the runnable still frees the
                // waiting caller.
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, maybe before the runnable has run, and the
            // interrupt flag is restored for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Opens WebViewActivity with data (a JSON object with "url") for a result under requestCode.
     * Returns true once it has been started.
     */
    public boolean loadUrl(String data, int requestCode) {
        try {
            // Any exception from starting returns false instead of reaching the caller.
            WebViewActivity.start(this, data, requestCode);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "loadUrl failed: " + e);
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createNotificationChannels();
    }

    private void createNotificationChannels() {
        // Channels exist only from API 26 (O); earlier versions need none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        NotificationManager manager = getSystemService(NotificationManager.class);
        String default_id = ResourcesHelper.getString(this, NotificationPublisher.REGULAR_NOTIFICATION_CHANNEL_ID);
        String night_id = ResourcesHelper.getString(this, NotificationPublisher.NIGHT_NOTIFICATION_CHANNEL_ID);

        // Creating a channel whose id already exists does not duplicate it, so this is safe to
        // repeat on every onCreate. The id also serves as the visible name.
        manager.createNotificationChannel(
                new NotificationChannel(default_id, default_id, NotificationManager.IMPORTANCE_DEFAULT));

        // Low importance with sound and vibration off, so night notifications arrive silently.
        NotificationChannel night = new NotificationChannel(night_id, night_id, NotificationManager.IMPORTANCE_LOW);
        night.setSound(null, null);
        night.enableVibration(false);
        manager.createNotificationChannel(night);
    }
}
