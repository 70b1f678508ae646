// Stand-in for AndroidX Core's NotificationCompat (served only as an AAR): builds a platform
// Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public class NotificationCompat {
    public static final int DEFAULT_ALL = Notification.DEFAULT_ALL;
    public static final int DEFAULT_LIGHTS = Notification.DEFAULT_LIGHTS;
    public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;

    public static class BigTextStyle {
        final Notification.BigTextStyle m_style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) {
            m_style.bigText(text);
            return this;
        }
    }

    public static class Builder {
        private final Notification.Builder m_builder;

        public Builder(Context context, String channelId) {
            // This calls the platform constructor that takes a channel ID, which exists only from
            // API 26; the AndroidX builder also runs on older levels and ignores the channel
            // there.
            m_builder = new Notification.Builder(context, channelId);
        }

        public Builder setCustomContentView(RemoteViews views) {
            m_builder.setCustomContentView(views);
            return this;
        }

        public Builder setCustomBigContentView(RemoteViews views) {
            m_builder.setCustomBigContentView(views);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            m_builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            m_builder.setContentText(text);
            return this;
        }

        public Builder setStyle(BigTextStyle style) {
            m_builder.setStyle(style.m_style);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            m_builder.setLargeIcon(icon);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            m_builder.setSmallIcon(icon);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            m_builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setDefaults(int defaults) {
            m_builder.setDefaults(defaults);
            return this;
        }

        public Builder setVisibility(int visibility) {
            m_builder.setVisibility(visibility);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            m_builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            return m_builder.build();
        }
    }
}
