// Stand-in for AndroidX Core's TaskStackBuilder (served only as an AAR): the platform
// TaskStackBuilder.
package androidx.core.app;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards each call to the platform builder; unlike AndroidX's class, it lacks
 * addNextIntentWithParentStack, startActivities and intent iteration.
 */
public class TaskStackBuilder {
    private final android.app.TaskStackBuilder m_builder;

    private TaskStackBuilder(Context context) {
        m_builder = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) {
        m_builder.addParentStack(sourceActivityClass);
        return this;
    }

    public TaskStackBuilder addParentStack(ComponentName sourceActivityName) {
        m_builder.addParentStack(sourceActivityName);
        return this;
    }

    public TaskStackBuilder addNextIntent(Intent nextIntent) {
        m_builder.addNextIntent(nextIntent);
        return this;
    }

    public PendingIntent getPendingIntent(int requestCode, int flags) {
        return m_builder.getPendingIntent(requestCode, flags);
    }
}
