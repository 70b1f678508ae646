/*
 * Declares the abstract AppsFlyer facade for reading the AppsFlyer and customer user IDs, sending
 * events with a single value or a map of values, and registering a conversion listener whose four
 * callbacks carry attribution data or error text as strings.
 */
package games.my.mrgs.analytics;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public abstract class MRGSAppsFlyer {
    /**
     * Cleared by forceCustomerUserId and never set back in this code; while it is false, the
     * analytics module skips its own customer user ID forwarding.
     */
    public static boolean customerUserIdAllowed = true;

    @NonNull
    public abstract String getAppsFlyerId();

    @NonNull
    public abstract String getCustomerUserId();

    public abstract void sendEvent(@NonNull String eventName, String eventValue);

    public abstract void sendEvent(@NonNull String eventName, Map eventValues);

    public abstract void setConversionListener(@NonNull MRGSAppsFlyerConversionListener listener);

    public static void forceCustomerUserId(@Nullable String customerUserId) {
        customerUserIdAllowed = false;
        AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);

        final String msg = "forceCustomerUserId: " +  customerUserId;
        Log.v("MRGSAppsFlyer", msg);
    }

    public interface MRGSAppsFlyerConversionListener {
        void onConversionDataSuccess(String conversionData);
        void onConversionDataFail(String errorMessage);
        void onAppOpenAttribution(String attributionData);
        void onAttributionFailure(String errorMessage);
    }
}
