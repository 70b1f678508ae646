/*
 * Game host activity. A static block registers platform extensions before any instance exists. The
 * instance adds local notification scheduling, memory and package queries, mouse-wheel forwarding
 * and a rule for which exceptions to absorb. Notifications are sent in batches: BeginSchedule
 * cancels earlier alarms and starts an empty text list. Each ScheduleNotification call then
 * appends its text and arms an alarm whose intent carries the recent texts, so
 * NotificationPublisher shows them together. m_max_tag records the highest tag used, so a later
 * cancel reaches every alarm armed so far.
 */
package com.ralnoren.openhouse;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.DRATATIA.Log;
import com.sellevan.common.AppsFlyerPlatformExtension;
import com.sellevan.common.DidomiPlatformExtension;
import com.sellevan.common.GPActivity;
import com.sellevan.common.IAPFxNativePlatformExtension;
import com.sellevan.common.VideoAdMaxPlatformExtension;
import com.sellevan.common.VideoAdPlatformExtension;

import java.util.ArrayList;

import kotlin.jvm.internal.Reflection;

public class Activity extends GPActivity
{
    // BEGIN PLATFORM EXTENSIONS
    static
    {
        // The static block runs once, when the class is initialized, so every extension is
        // registered before the first instance's onCreate.
        com.jalsatix.Activity.registerPlatformExtension(
                new DidomiPlatformExtension("YOUR_DIDOMI_API_KEY", "YOUR_DIDOMI_NOTICE_ID"));
        com.jalsatix.Activity.registerPlatformExtension(
                new VideoAdPlatformExtension("YOUR_VIDEO_AD_APP_KEY"));
        com.jalsatix.Activity.registerPlatformExtension(
                new VideoAdMaxPlatformExtension());
        com.jalsatix.Activity.registerPlatformExtension(
                new AppsFlyerPlatformExtension("YOUR_APPSFLYER_DEV_KEY"));
        com.jalsatix.Activity.registerPlatformExtension(
                new GooglePlayGamesPlatformExtension());
        com.jalsatix.Activity.registerPlatformExtension(
                new SharedContentPlatformExtension());
        com.jalsatix.Activity.registerPlatformExtension(
                new IAPFxNativePlatformExtension());
    }
    // END PLATFORM EXTENSIONS

    public ArrayList<String> m_notifications = null;
    /**
     * m_notifications holds the current batch's texts and stays null until BeginSchedule runs, so
     * ScheduleNotification must be called after it. m_max_tag is the highest tag seen by
     * ScheduleNotification, and CancelAllNotifications never loops below it.
     */
    public int m_max_tag = 0;
    /**
     * Returns true for every pointer-class event, scroll or not, so such events stop here, but
     * only ACTION_SCROLL is forwarded. Events from other sources return false and keep
     * propagating.
     */
    private boolean onGenericMotionEvent(View v, MotionEvent event)
    {
        // Check if the event originated from a mouse device
        if ((event.isFromSource(InputDevice.SOURCE_CLASS_POINTER))) {
            // Handle mouse scroll events using MotionEvent
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                final float x = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                final float y = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                Log.d("MA", "Mouse scrolled " + x + ", " + y);
                // runOnUiThread runs emitOnWheel at once when already on the UI thread and
                // otherwise queues it; the deltas are final locals so the Runnable can capture
                // them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emitOnWheel(x, y);
                    }
                });
            }

            // Consume the event to prevent further processing
            return true;
        }

        // If the event is not from a mouse, allow other views to handle it
        return false;
    }

    /**
     * Cancels every alarm up to m_max_tag before replacing the text list with an empty one sized
     * for MAX_LINES, so texts from the previous batch never reach new alarms.
     */
    @Override
    public void BeginSchedule() {
        CancelAllNotifications(m_max_tag);
        m_notifications = new ArrayList<String>(NotificationPublisher.MAX_LINES);
    }

    /**
     * Cancels request codes 1 through the larger of max_tag and m_max_tag. For example, max_tag 3
     * with m_max_tag 5 cancels tags 1 to 5; tag 0 and negative tags are never reached.
     */
    @Override
    public void CancelAllNotifications(int max_tag) {
        if (max_tag < this.m_max_tag)
            max_tag = this.m_max_tag;

        // create AlarmManager instance
        AlarmManager alarmManager =
                (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // create intent of same class as when scheduled
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);

        // PendingIntent matching uses the request code and the intent's component, not its extras,
        // so this bare intent finds the alarm armed for tag i. FLAG_NO_CREATE returns null instead
        // of creating one when nothing exists for that tag.
        for (int i = 1; i <= max_tag; i++) {
            // cancel pending intents for each notification
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    this,
                    i,
                    notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);

            if (pendingIntent != null) {
                Log.d(NotificationPublisher.TAG, "cancel " + i);
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Any exception, including the NullPointerException raised when BeginSchedule has not run, is
     * logged and handed to onError instead of propagating.
     */
    @Override
    public void ScheduleNotification(int time, String title, String text, int tag, String type, boolean isSilent, boolean hasBg, boolean setFlag)
    {
        try {
            Log.d(NotificationPublisher.TAG, "ScheduleNotification: " + type + " after: " + time + " tag: " + tag + " silent: " + isSilent + " bg: " + hasBg);
            android.util.Log.i(NotificationPublisher.TAG, "schedule: " + type + " after: " + time);

            if(tag > m_max_tag)
                m_max_tag = tag;

            Intent notificationIntent = new Intent(getApplicationContext(), NotificationPublisher.class);

            // Keeps a rolling window of at most MAX_LINES texts, oldest dropped first. With a
            // limit of 3 and A, B, C held, adding D leaves B, C, D.
            while(m_notifications.size() >= NotificationPublisher.MAX_LINES) {
                m_notifications.remove(0);
            }

            m_notifications.add(text);

            // The texts are copied into an array because the extra takes String[]; later changes
            // to the list do not alter this intent's copy.
            String[] notificationFull = new String[m_notifications.size()];
            notificationFull = m_notifications.toArray(notificationFull);


            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_LAST_TYPE, type);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TITLE, title);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_FULL_TEXT, notificationFull);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SILENT, isSilent);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_CUSTOM_BG, hasBg);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_UPDATE_LAST, setFlag);

            notificationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // The tag is the request code, and it is the same number CancelAllNotifications loops
            // over. FLAG_UPDATE_CURRENT puts this batch's extras into a PendingIntent kept from an
            // earlier batch of the same tag.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), tag, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // time is in seconds, and the 1000L factor keeps the math in long: 3,000,000 seconds
            // gives 3,000,000,000 ms instead of overflowing int. Elapsed realtime keeps counting
            // in deep sleep and ignores wall-clock changes.
            long futureInMillis = SystemClock.elapsedRealtime() + time * 1000L;
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);


            // On API 33 and up without exact-alarm permission, a plain inexact set is used.
            // Otherwise, on API 31 and up, a 10-minute (600,000 ms) window starts at the target
            // time. Below API 31, an exact alarm is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // may be used an inexact instruction
                alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, 10 * 60 * 1000, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
            }

        } catch(Exception err) {
            Log.e(NotificationPublisher.TAG, "Failed schedule: " + err.toString());
            onError(err);
        }
    }

    /**
     * availMem and totalMem are in bytes; both memory getters return 0 when the lookup throws, so
     * 0 means failure.
     */
    public long getFreeMemory()
    {
        try
        {
            ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);//context is your activity
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            return memInfo.availMem;
        }
        catch(Exception err)
        {
            Log.e("getFreeMemory: " , err.toString());
            return 0;
        }
    }

    public long getTotalMemory()
    {
        try
        {
            ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);//context is your activity
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            return memInfo.totalMem;
        }
        catch(Exception err)
        {
            Log.e("getTotalMemory: " , err.toString());
            return 0;
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed or, on
     * Android 11 and up, not visible to this app; the catch turns that into false. An installed
     * but disabled package also gives false.
     */
    @Override
    public boolean isPackageInstalled(String packageName)
    {
        PackageManager pm = getPackageManager();
        try
        {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if(info == null)
                return false;
            boolean enabled = info.enabled;

            Log.i("activity", "found " + packageName + ", enabled " + enabled);
            return enabled;
        }
        catch(Exception err)
        {
            Log.i("ERROR", err.toString());
            return false;
        }
    }

    static private final String appsflyer_devKey = "YOUR_APPSFLYER_DEV_KEY";

    @Override
    public String get_Flurry_appKey()
    {
        return "NOT_EXITS";
    }

    static private final String didomi_api_key = "YOUR_DIDOMI_API_KEY";
    static private final String didomi_notice_id = "YOUR_DIDOMI_NOTICE_ID";

    /**
     * Routes generic motion events reaching the window's root view into onGenericMotionEvent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().getRootView().setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                return onGenericMotionEvent(v, event);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Absorbs a throwable only when its simple class name is CannotDeliverBroadcastException,
     * matched by name so the package does not matter. Anonymous classes have a null simple name
     * and fall back to the superclass decision.
     */
    @Override
    public boolean shouldAbsorb(Throwable e) {
        String simpleName = Reflection.getOrCreateKotlinClass(e.getClass()).getSimpleName();
        if (simpleName != null) {
            return "CannotDeliverBroadcastException".equals(simpleName);
        } else {
            return super.shouldAbsorb(e);
        }
    }
}
