/*
 * Records metrics and purchases through static calls. Each four-argument addMetric puts its
 * arguments into a MetricsEvent params map, keyed either as metricId or as metricCode. It then
 * submits a MetricsTask for that event to the MetricsManager singleton's executor and calls the
 * registered MetricsListener, if there is one. The shorter overloads fill in a value of 1 and a
 * level and objectId of 0 before delegating. addPurchase turns a purchase event into transfer
 * data, sends it through MRGSTransferManager and sets hasPurchase on the PurchaseIntegration. Any
 * error in addPurchase is logged instead of thrown.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.ListenerHolder;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MetricsListener;
import games.my.mrgs.internal.PurchaseData;
import games.my.mrgs.internal.integration.IntegrationRegistry;
import games.my.mrgs.internal.integration.PurchaseIntegration;
import games.my.mrgs.metrics.MetricsEvent;
import games.my.mrgs.metrics.MetricsManager;
import games.my.mrgs.metrics.MetricsTask;

import java.util.Locale;

public final class MRGSMetrics {

    public static final int APP_RUN_REG_OBJECT = 1;

    public static final int APP_RUN_RESUME_OBJECT = 2;

    public static final int APP_RUN_CLEAN_START_OBJECT = 3;

    public static final int APP_RUN = -1;
    public static final int NOTIFICATION_SHOW = -6;
    public static final int NOTIFICATION_CLICK = -7;

    public static void addMetric(int metricId, int value, int level, int objectId) {
        // Locale.US makes the numbers in the log line format the same on every device locale.
        MRGSLog.debug("[METRICS] " + String.format(Locale.US, "addMetric(%d, %d, %d, %d)", metricId, value, level, objectId));

        final MetricsEvent.MetricsEventBuilder builder = new MetricsEvent.MetricsEventBuilder();
        // The String overload builds the same map with metricCode in place of metricId. That key,
        // and which listener callback fires, are the only differences between the two families.
        builder.params.put("metricId", metricId);
        builder.params.put("value", value);
        builder.params.put("level", level);
        builder.params.put("objectId", objectId);
        final MetricsEvent event = builder.build();
        final MetricsManager manager = MetricsManager.getInstance();
        manager.executor.execute(new MetricsTask(manager, event));

        // The listener is called right after the task is submitted, without waiting for the task
        // to run.
        final MetricsListener l = ListenerHolder.getListener();
        if (l != null) {
            l.onMetricIdAdded();
        }
    }

    public static void addMetric(String metricCode, int value, int level, int objectId) {
        MRGSLog.debug("[METRICS] " + String.format(Locale.US, "addMetric(%s, %d, %d, %d)", metricCode, value, level, objectId));

        final MetricsEvent.MetricsEventBuilder builder = new MetricsEvent.MetricsEventBuilder();
        builder.params.put("metricCode", metricCode);
        builder.params.put("value", value);
        builder.params.put("level", level);
        builder.params.put("objectId", objectId);
        final MetricsEvent event = builder.build();
        final MetricsManager manager = MetricsManager.getInstance();
        manager.executor.execute(new MetricsTask(manager, event));

        final MetricsListener l = ListenerHolder.getListener();
        if (l != null) {
            l.onMetricCodeAdded();
        }
    }

    public static void addMetric(int metricId) {
        // For example, addMetric(5) becomes addMetric(5, 1, 0, 0).
        addMetric(metricId, 1, 0, 0);
    }

    public static void addMetric(String metricCode) {
        addMetric(metricCode, 1, 0, 0);
    }

    public static void addMetric(int metricId, int value) {
        // addMetric(5, 10) becomes addMetric(5, 10, 0, 0). The same pattern holds for each shorter
        // overload below.
        addMetric(metricId, value, 0, 0);
    };

    public static void addMetric(String metricCode, int value) {
        addMetric(metricCode, value, 0, 0);
    };

    public static void addMetric(int metricId, int value, int level) {
        addMetric(metricId, value, level, 0);
    };

    public static void addMetric(String metricCode, int value, int level) {
        addMetric(metricCode, value, level, 0);
    };

    /**
     * in-app purchase event
     */
    public static void addPurchase(@NonNull final MRGSPurchaseEvent event) {
        MRGSLog.function();
        try {
            // Only Google purchase events notify onGooglePurchaseAdded, and this happens before
            // the purchase is built or sent, so the listener fires even if a later step throws.
            if (event instanceof MRGSPurchaseEvent.GooglePurchaseEvent) {
                final String mSkuDetailsRaw = ((MRGSPurchaseEvent.GooglePurchaseEvent) event).skuDetails;
                final MetricsListener l = ListenerHolder.getListener();
                if (l != null) {
                    l.onGooglePurchaseAdded();
                }
            }
            final PurchaseData purchaseData = event.buildEvent();
            MRGSTransferManager.send(purchaseData.toTransferData());
            final PurchaseIntegration purchaseIntegration = IntegrationRegistry.get(PurchaseIntegration.class);
            //noinspection ConstantConditions
            purchaseIntegration.hasPurchase = true;
        } catch (Throwable e) {
            // Catches every Throwable, Errors included, so callers never see a purchase-reporting
            // failure.
            MRGSLog.error("MRGSMetrics.addPurchase(), exception: " + e);
        }
    }
}
