/*
 * Broadcast receiver for alarms armed by Activity.ScheduleNotification. It reads the batch texts
 * and flags from the extras, joins the texts and posts the notification that getNotification
 * builds. Every post uses the same ID, so a new one replaces the one still shown. Tapping the
 * notification opens Activity with the type attached.
 */
package com.ralnoren.openhouse;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.sellevan.common.ResourcesHelper;

public class NotificationPublisher extends com.sellevan.common.NotificationPublisher
{
    public static final String TAG = "[notification]";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without the notification service there is nothing to post to, so the alarm is dropped
        // silently.
        if(notificationManager == null)
        {
            return;
        }

        // Missing extras fall back to sound on and the custom background layout. Here the update
        // argument is always false, so the expanded custom view is never set.
        String type = intent.getStringExtra(NOTIFICATION_LAST_TYPE);
        String[] text_full = intent.getStringArrayExtra(NOTIFICATION_FULL_TEXT);
        boolean silent = intent.getBooleanExtra(NOTIFICATION_SILENT, false);
        boolean customBg = intent.getBooleanExtra(NOTIFICATION_CUSTOM_BG, true);

        String text = getMergedContent(text_full);

        Log.w(TAG, "onReceive: " + text + (silent ? " silent": " with sound") + " intent: " + intent.toString());
        Log.w(TAG, (customBg ? "with custom" : "regular"));
        notificationManager.notify(ID, getNotification(context, text, type, silent,customBg, false));
    }

    /**
     * Joins the texts with newlines, oldest first: ["A", "B", "C"] gives "A\nB\nC". parts[0] is
     * read directly, so the array must hold at least one element.
     */
    private String getMergedContent(String[] parts) {
        StringBuilder message = new StringBuilder();
        message.append(parts[0]);

        for(int i = 1; i < parts.length; i++)
        {
            message.append('\n').append(parts[i]);
        }
        return message.toString();
    }

    private static final int NOTIFICATION_TAG = 1000;

    /**
     * Resources are looked up by name in the app's package at call time; getIdentifier returns 0
     * for a name that does not exist.
     */
    private Notification getNotification(Context context, String text, String type, boolean silent, boolean hasBg, boolean update)
    {
        int nameId = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        int iconId = context.getResources().getIdentifier("icon_status_bar", "drawable", context.getPackageName());
        int largeIconId = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());

        // Silent notifications use the channel ID that ResourcesHelper returns for
        // NIGHT_NOTIFICATION_CHANNEL_ID; all others use the one for
        // REGULAR_NOTIFICATION_CHANNEL_ID.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, silent?
                ResourcesHelper.getString(context, NIGHT_NOTIFICATION_CHANNEL_ID): ResourcesHelper.getString(context,REGULAR_NOTIFICATION_CHANNEL_ID));

        // The custom layout shows the app name, the merged text, the notif_background drawable and
        // the launcher icon. The standard branch uses BigTextStyle so the multi-line text can
        // expand.
        if(hasBg) {
            int layoutId = context.getResources().getIdentifier("custom_notification", "layout", context.getPackageName());
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

            int backgroundId = context.getResources().getIdentifier("notif_background", "drawable", context.getPackageName());
            int imageId = context.getResources().getIdentifier("notification_layout_image_id", "id", context.getPackageName());
            int titleId = context.getResources().getIdentifier("notification_layout_title_id", "id", context.getPackageName());
            int textId = context.getResources().getIdentifier("notification_layout_text_id", "id", context.getPackageName());
            int backgroundImageId = context.getResources().getIdentifier("notification_layout_background_image_id", "id", context.getPackageName());
            remoteViews.setTextViewText(titleId, context.getResources().getString(nameId));
            remoteViews.setTextViewText(textId, text);

            remoteViews.setImageViewResource(backgroundImageId, backgroundId);
            remoteViews.setImageViewResource(imageId, largeIconId);
            builder.setCustomContentView(remoteViews);
            if(update)
                builder.setCustomBigContentView(remoteViews);
        } else {
            builder.setContentTitle(context.getResources().getString(nameId));
            builder.setContentText(text);
            NotificationCompat.BigTextStyle messageStyle = new NotificationCompat.BigTextStyle().bigText(text);
            builder.setStyle(messageStyle);

            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
        }

        builder.setSmallIcon(iconId);
        builder.setAutoCancel(true);
        // Silent notifications keep only the default lights, and others get default sound,
        // vibration and lights. On API 26 and up, the channel's settings govern these instead.
        builder.setDefaults(silent ? NotificationCompat.DEFAULT_LIGHTS : NotificationCompat.DEFAULT_ALL);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Intent notificationIntent = new Intent(context, Activity.class);

        notificationIntent.putExtra(NOTIFICATION_EXTRA_TYPE, type);

        // The task stack puts Activity's manifest-declared parents beneath it, so Back follows
        // that hierarchy. The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent
        // and replaces its type extra on each post.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(Activity.class);
        stackBuilder.addNextIntent(notificationIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_TAG, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }
}
