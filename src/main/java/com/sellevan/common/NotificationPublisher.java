/*
 * Builds and posts local notifications, either directly through showNotification or from a
 * broadcast handled by onReceive. onReceive reads title, text lines, type and flags from extras,
 * joins the lines and passes them on. getNotification assembles the notification from resources
 * looked up by name, with either a custom layout or standard big-text content, plus a content
 * intent that relaunches the app carrying the type. A replaceLast notification reuses fixed IDs so
 * it overwrites the previous one; otherwise fresh IDs from an atomic counter let notifications
 * stack.
 */
package com.sellevan.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationPublisher extends BroadcastReceiver {
    /**
     * Extra put on the launch intent, carrying the notification type back into the app.
     */
    public static final String NOTIFICATION_EXTRA_TYPE = "notificationType";
    public static final String TAG = "[notification]";
    public static final String NOTIFICATION_LAST_TYPE = "notification-type";
    public static final String NOTIFICATION_TITLE = "notification-title";
    public static final String NOTIFICATION_FULL_TEXT = "notification-full";
    public static final String NOTIFICATION_SILENT = "notification-silent";
    public static final String NOTIFICATION_CUSTOM_BG = "notification-custom-bg";
    public static final String NOTIFICATION_UPDATE_LAST = "notification-update-last";
    public static final int MAX_LINES = 3;
    /**
     * These are resource names, not channel IDs: getNotification passes them to
     * ResourcesHelper.getString to get the channel ID strings.
     */
    public static final String NIGHT_NOTIFICATION_CHANNEL_ID = "night_notification_channel_id";
    public static final String REGULAR_NOTIFICATION_CHANNEL_ID = "default_notification_channel_id";
    /**
     * Fixed notification ID for replaceLast, so each such notification overwrites the one before
     * it.
     */
    public static final int ID = 1;
    /**
     * Fixed PendingIntent request code for replaceLast notifications.
     */
    private static final int NOTIFICATION_TAG = 1000;
    /**
     * Starts at 2 and genID increments before returning, so the first generated ID is 3 and the
     * fixed ID 1 is never handed out.
     */
    private static final AtomicInteger id_gen_cntr = new AtomicInteger(2);

    public static int genID() {
        return id_gen_cntr.incrementAndGet();
    }

    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // createBitmap throws for non-positive sizes, and a drawable with no intrinsic size
        // reports -1; the caller's catch logs that and skips the large icon.
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Joins lines with '\n', so {"a","b"} gives "a\nb". A null or empty array throws here,
     * onReceive catches it, and nothing is shown.
     */
    private String getMergedContent(String[] str) {
        StringBuilder ret = new StringBuilder();

        ret.append(str[0]);

        for(int i = 1; i < str.length; ++i) {
            ret.append('\n');
            ret.append(str[i]);
        }

        return ret.toString();
    }

    private static Notification getNotification(Context context, String title, String text, String type,
                                                boolean isNight, boolean useCustomLayout, boolean replaceLast) {
        String package_name = context.getPackageName();
        // getIdentifier returns 0 when a named resource is missing; app_name is read only when no
        // title is given.
        int title_id = context.getResources().getIdentifier("app_name", "string", package_name);
        int icon_id = context.getResources().getIdentifier("icon_status_bar", "drawable", package_name);
        int large_icon_id = context.getResources().getIdentifier("ic_launcher", "mipmap", package_name);

        // On API 26 and later the notification appears only if a channel with that ID already
        // exists; isNight picks the night channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,
            isNight ? ResourcesHelper.getString(context, NIGHT_NOTIFICATION_CHANNEL_ID) :
                    ResourcesHelper.getString(context, REGULAR_NOTIFICATION_CHANNEL_ID)
        );

        String contentTitle;
        // A null or empty title falls back to the app name.
        if (title != null && !title.isEmpty()) {
            contentTitle = title;
        } else {
            contentTitle = context.getResources().getString(title_id);
        }

        if (useCustomLayout) {
            int layoutId = context.getResources().getIdentifier("custom_notification", "layout", package_name);
            RemoteViews contentView = new RemoteViews(package_name, layoutId);

            int backGroundId = context.getResources().getIdentifier("notif_background", "drawable", package_name);
            int imageId = context.getResources().getIdentifier("notification_layout_image_id", "id", package_name);
            int titleId = context.getResources().getIdentifier("notification_layout_title_id", "id", package_name);
            int textId = context.getResources().getIdentifier("notification_layout_text_id", "id", package_name);
            int backImageId = context.getResources().getIdentifier("notification_layout_background_image_id", "id", package_name);

            contentView.setTextViewText(titleId, contentTitle);
            contentView.setTextViewText(textId, text);
            contentView.setImageViewResource(backImageId, backGroundId);
            contentView.setImageViewResource(imageId, large_icon_id);

            // The same view serves both the collapsed and the expanded state.
            mBuilder.setCustomContentView(contentView);
            mBuilder.setCustomBigContentView(contentView);
        } else {
            mBuilder.setContentTitle(contentTitle);
            mBuilder.setContentText(text);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            // On API 26 and later the app icon is drawn into a bitmap so any drawable type works;
            // older versions decode the ic_launcher mipmap directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {

                    Drawable icon = context.getPackageManager().getApplicationIcon(package_name);
                    Bitmap bitmap = getBitmapFromDrawable(icon);
                    mBuilder.setLargeIcon(bitmap);
                } catch (Exception ex) {
                    Log.e(TAG, "failed set icon: " + ex.toString());
                }
            } else {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), large_icon_id));
            }
        }

        mBuilder.setSmallIcon(icon_id);
        mBuilder.setAutoCancel(true);
        // Night notifications get lights only, with no default sound or vibration.
        mBuilder.setDefaults(isNight ? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_ALL);
        mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

        // The app's own launcher intent is reused with the type added, so tapping opens the app at
        // its entry activity.
        Intent mainActivityIntent = context.getPackageManager().getLaunchIntentForPackage(package_name);
        mainActivityIntent.putExtra(NOTIFICATION_EXTRA_TYPE, type);
        // With replaceLast, request code 1000 plus FLAG_UPDATE_CURRENT makes the system reuse one
        // PendingIntent and overwrite its extras with the newest type; FLAG_IMMUTABLE stops the
        // receiver of the intent from changing it.
        PendingIntent resultPendingIntent;

        // Create the TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Add the main Activity to the task stack as the parent
        stackBuilder.addParentStack(mainActivityIntent.getComponent());

        // Push the content Intent onto the TaskStackBuilder
        stackBuilder.addNextIntent(mainActivityIntent);
        // A notification shown beside the others gets its own request code, so its intent keeps
        // its own type.
        resultPendingIntent = stackBuilder.getPendingIntent(
                replaceLast ? NOTIFICATION_TAG : genID(), replaceLast ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                        PendingIntent.FLAG_IMMUTABLE);


        mBuilder.setContentIntent(resultPendingIntent);

        return mBuilder.build();
    }

    public static void showNotification(Context context, String title, String text, String type,
                                           boolean isNight, boolean useCustomLayout, boolean replaceLast) {
        NotificationManager mNotificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        if (null == mNotificationManager) {
            return;
        }

        Notification notification = getNotification(context, title, text, type, isNight, useCustomLayout, replaceLast);

        Log.i(TAG, "show");
        // Pairs with the PendingIntent choice: ID 1 overwrites the shown notification, while a
        // fresh ID adds a new one.
        mNotificationManager.notify(replaceLast ? ID : genID(), notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String notification_type = intent.getStringExtra(NOTIFICATION_LAST_TYPE);
            String title = intent.getStringExtra(NOTIFICATION_TITLE);
            String[] strings = intent.getStringArrayExtra(NOTIFICATION_FULL_TEXT);
            boolean isSilent = intent.getBooleanExtra(NOTIFICATION_SILENT, false);
            // When the extras are absent, the custom layout and replace-last both default to on.
            boolean isCustomBg = intent.getBooleanExtra(NOTIFICATION_CUSTOM_BG, true);
            boolean replaceLast = intent.getBooleanExtra(NOTIFICATION_UPDATE_LAST, true);
            String text = getMergedContent(strings);

            Log.i(TAG, "onReceive: " + text + (isSilent ? " silent" : " with sound") + " intent: " + intent.toString());

            // The silent flag is passed as isNight, so a silent notification goes to the night
            // channel with lights only.
            showNotification(context, title, text, notification_type, isSilent, isCustomBg, replaceLast);
        } catch(Exception ex) {
            Log.e(TAG, "onReceive failed: " + ex);
        }
    }
}
