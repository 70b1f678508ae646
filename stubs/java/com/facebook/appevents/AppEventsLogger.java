// Stand-in for the Facebook SDK (served only as an AAR): app events logging; records the purchases logged.
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** One purchase as the code logged it. */
    public static final class LoggedPurchase {
        public final BigDecimal amount;
        public final Currency currency;

        LoggedPurchase(BigDecimal amount, Currency currency) {
            this.amount = amount;
            this.currency = currency;
        }
    }

    private static final List<LoggedPurchase> s_purchases = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * The purchase is only recorded here and nothing is sent, unlike the SDK, which logs a
     * purchase event.
     */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        synchronized (s_purchases) {
            s_purchases.add(new LoggedPurchase(purchaseAmount, currency));
        }
    }

    /** Record: the purchases logged through any logger, in order. */
    public static List<LoggedPurchase> recordedPurchases() {
        synchronized (s_purchases) {
            return new ArrayList<>(s_purchases);
        }
    }

    /** Tests: no purchases recorded. */
    public static void resetForTests() {
        synchronized (s_purchases) {
            s_purchases.clear();
        }
    }
}
