/*
 * Checks local notifications end to end. The activity's scheduling calls set AlarmManager alarms
 * whose PendingIntents carry the notification's texts and flags, and the NotificationPublisher
 * receivers turn such a broadcast into a posted notification. BeginSchedule must come before
 * ScheduleNotification in each batch, and a new batch replaces the earlier one. The helpers read
 * the alarm and notification shadows, which are application-wide, so alarms set by one activity
 * instance are visible to, and cancellable from, another.
 */
package com.ralnoren.openhouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static List<ScheduledAlarm> alarms(Context context) {
        // Reads the alarms still scheduled, after any cancellations.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static Intent sent(ScheduledAlarm alarm) {
        // The Intent the alarm's PendingIntent would deliver when it fires.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private static ShadowNotificationManager notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void scheduleSetsAnAlarmPerTagInSecondsCarryingTheLastThreeTexts() throws Exception {
        Activity activity = ActivityTest.launch().setup().get();
        activity.BeginSchedule();
        long now = SystemClock.elapsedRealtime();
        String[] texts = {"A", "B", "C", "D"};
        for (int i = 0; i < texts.length; i++)
            activity.ScheduleNotification(3600 * (i + 1), "title", texts[i], i + 1, "type" + i, i == 3, false, true);

        List<ScheduledAlarm> alarms = alarms(activity);
        assertEquals(4, alarms.size());
        ScheduledAlarm last = alarms.get(3);
        // The trigger is elapsed realtime plus the delay in milliseconds: for the last, now + 4 ×
        // 3600 × 1000 = now + 14,400,000.
        assertEquals(now + 4 * 3600 * 1000L, last.getTriggerAtMs());
        Intent intent = sent(last);
        assertEquals(NotificationPublisher.class.getName(), intent.getComponent().getClassName());
        // Each alarm carries the batch's three most recent texts, so the fourth gets B, C, D and A
        // has dropped out.
        assertArrayEquals(new String[] {"B", "C", "D"}, intent.getStringArrayExtra("notification-full"));
        assertEquals("type3", intent.getStringExtra("notification-type"));
        assertTrue(intent.getBooleanExtra("notification-silent", false));
        // The PendingIntent's request code is the tag, which keeps one alarm per tag distinct.
        assertEquals(4, shadowOf(last.operation).getRequestCode());

        // the next batch cancels these and its alarm for tag 1 carries the new text, not the old one
        activity.BeginSchedule();
        activity.ScheduleNotification(60, "title", "E", 1, "next", false, false, true);
        // Only the new batch's single alarm remains.
        assertEquals(1, alarms(activity).size());
        assertArrayEquals(new String[] {"E"}, sent(alarms(activity).get(0)).getStringArrayExtra("notification-full"));
    }

    @Test
    public void scheduleBeforeBeginScheduleIsReportedThroughOnError() throws Exception {
        Activity activity = ActivityTest.launch().setup().get();
        // Without BeginSchedule the call sets no alarm; the NullPointerException is caught and
        // logged under the "activity" tag rather than thrown.
        activity.ScheduleNotification(60, "title", "text", 1, "type", false, true, false);
        assertTrue(alarms(activity).isEmpty());
        assertTrue(ShadowLog.getLogsForTag("activity").stream()
                .anyMatch(l -> l.msg.startsWith("Error : java.lang.NullPointerException")));
    }

    @Test
    public void cancelCoversTagsFromOneUpToTheHighestScheduled() throws Exception {
        Activity activity = ActivityTest.launch().setup().get();
        activity.BeginSchedule();
        // Tag 0 lies outside the cancel range; tags 2 and 7 lie inside it even though 7 exceeds
        // the argument 3.
        for (int tag : new int[] {0, 2, 7})
            activity.ScheduleNotification(60, "title", "text" + tag, tag, "type", false, true, false);
        activity.CancelAllNotifications(3);
        assertEquals(1, alarms(activity).size());
        // With tags 0, 2 and 7 scheduled and 3 passed in, tags 1 to 7 are cancelled, leaving only
        // tag 0's alarm.
        assertEquals(0, shadowOf(alarms(activity).get(0).operation).getRequestCode());

        // a new instance knows no tags: the engine's max bounds the loop
        Activity next = ActivityTest.launch().setup().get();
        next.BeginSchedule();
        next.ScheduleNotification(60, "title", "text", 9, "type", false, true, false);
        // A third, fresh instance cancels tag 9 from the argument alone; afterwards tag 0's alarm
        // is again the only one left.
        ActivityTest.launch().setup().get().CancelAllNotifications(9);
        assertEquals(1, alarms(activity).size());
    }

    @Test
    public void alarmBroadcastPostsNotificationOneThatOpensTheGameWithItsType() throws Exception {
        Activity activity = ActivityTest.launch().setup().get();
        activity.BeginSchedule();
        activity.ScheduleNotification(1, "title", "hello", 5, "bonus", true, false, false);
        alarms(activity).get(0).operation.send();
        // Sending the PendingIntent queues a broadcast; idling the main looper delivers it to the
        // publisher.
        shadowOf(Looper.getMainLooper()).idle();

        // The publisher posts under id 1.
        Notification n = notifications().getNotification(1);
        assertNotNull(n);
        // This alarm was scheduled with flags true, false, false and is posted on the night
        // channel with no custom content view.
        assertEquals("night_channel", n.getChannelId());
        assertNull(n.contentView);
        assertEquals("hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), tap.getComponent().getClassName());
        assertEquals("bonus", tap.getStringExtra("notificationType"));
    }

    @Test
    public void broadcastChannelAndLayoutFollowTheIntentAndBothChannelsExist() throws Exception {
        ActivityTest.launch().setup();
        List<String> channels = new ArrayList<>();
        for (Object c : notifications().getNotificationChannels()) {
            NotificationChannel channel = (NotificationChannel) c;
            channels.add(channel.getId());
            // Of the channels, night_channel alone has no sound.
            assertEquals(channel.getId().equals("night_channel"), channel.getSound() == null);
        }
        assertTrue(channels.containsAll(List.of("default_channel", "night_channel")));

        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, NotificationPublisher.class)
                .putExtra("notification-full", new String[] {"A", "B"}).putExtra("notification-type", "t");
        // An intent with no flag extras goes to the default channel with a custom content view,
        // and still uses id 1.
        new NotificationPublisher().onReceive(context, intent);
        Notification n = notifications().getNotification(1);
        assertEquals("default_channel", n.getChannelId());
        assertNotNull(n.contentView);
        // Exactly one notification is posted.
        assertEquals(1, notifications().size());
    }

    @Test
    public void commonPublisherReplacesNotificationOneOrTakesANewIdAndTitlesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().putExtra("notification-full", new String[] {"line"})
                .putExtra("notification-title", "Given").putExtra("notification-custom-bg", false);
        new com.sellevan.common.NotificationPublisher().onReceive(context, intent);
        // The title extra is used as given, and the receiver posts under id 1.
        assertEquals("Given", notifications().getNotification(1).extras.getString(Notification.EXTRA_TITLE));

        // An empty title falls back to "Open House", and this path posts under an id other than 1,
        // so both notifications remain.
        com.sellevan.common.NotificationPublisher.showNotification(context, "", "text", "t", false, false, false);
        assertEquals(2, notifications().size());
        for (StatusBarNotification sbn : notifications().getActiveNotifications())
            if (sbn.getId() != 1)
                assertEquals("Open House", sbn.getNotification().extras.getString(Notification.EXTRA_TITLE));
    }
}
