package games.my.mrgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.ActivityResultListener;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.ServiceImpl;
import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Service class.
 */
public abstract class MRGService {

    /**
     * Lazily created by getInstance(). volatile is required for the double-checked locking there.
     */
    public static volatile ServiceImpl instance;

	/**
	 * Initializes the library
	 * @param context application context
	 * @param appId your application id
	 * @param appKey your application key
	 */
	public static void service(@NonNull Context context, @NonNull String appId, @NonNull String appKey) {
	    // A null delegate means no server data callbacks.
	    service(context, appId, appKey, null);
	}

	/**
	 * Initializes the library
	 * @param context application context
	 * @param appId your application id
	 * @param appKey your application key
	 * @param delegate server data delegate
	 */
	public static void service(@NonNull Context context,
                               @NonNull String appId,
                               @NonNull String appKey,
                               @Nullable MRGSServerData.MRGSServerDataDelegate delegate) {
        ServiceImpl.service(context, appId, appKey, delegate);
    }

	/**
	 * Initializes the library
	 * @param context application context
	 * @param serviceParams MRGS parameters
	 */
	public static void service(@NonNull Context context, @NonNull MRGServiceParams serviceParams) {
	    service(context, serviceParams, null);
	}

	/**
	 * Initializes the library
	 * @param context application context
	 * @param serviceParams MRGS parameters
	 * @param copyableParams parameters that will be included in each event
	 */
	public static void service(@NonNull Context context,
                               @NonNull MRGServiceParams serviceParams,
                               @Nullable List<CopyableParams> copyableParams) {
        service(context, serviceParams, copyableParams, null);
    }

	/**
	 * Initializes the library
	 * @param context application context
	 * @param serviceParams MRGS parameters
	 * @param copyableParams parameters that will be included in each event
	 * @param delegate server data delegate
	 */
	public static void service(@NonNull Context context,
                               @NonNull MRGServiceParams serviceParams,
                               @Nullable List<CopyableParams> copyableParams,
                               @Nullable MRGSServerData.MRGSServerDataDelegate delegate) {
	    ServiceImpl.service(context, serviceParams, copyableParams, delegate);
    }

    /**
     * @return app context
     */
    public static Context getAppContext() {
	    // getInstance() always returns a ServiceImpl, so this cast cannot fail. The context is
	    // read directly from the implementation.
	    return ((ServiceImpl) getInstance()).appContext;
    }

    /**
     * Send cookie data to MRGS.
     * @param cookies cookies array
     */
    public static void mmCookieSend(String[] cookies) {
        // cookies are keyed by their index in the array
        MRGSMap cookieMap = new MRGSMap();
        // For example, ["a", "b"] is sent as {"0":"a","1":"b"}. An empty array sends an empty
        // cookie map.
        for (int i = 0; i < cookies.length; i++) {
            cookieMap.addObject("" + i, cookies[i]);
        }
        MRGSMap request = new MRGSMap();
        request.put("GET", new MRGSMap("action", "mmCookieSend"));
        request.put("POST", new MRGSMap("cookie", cookieMap));
        MRGSMap sendingParams = new MRGSMap();
        // The same TRUE value sets both SEND_NOW and SECURE.
        Boolean enabled = Boolean.TRUE;
        sendingParams.put("SEND_NOW", enabled);
        sendingParams.put("SECURE", enabled);
        request.put("SENDING_PARAMS", sendingParams);
        MRGSTransferManager.sendRequest(request);
    }

    /**
     * Activity result callback
     * @param activity current activity instance
     * @param requestCode intent request code
     * @param resultCode result code
     * @param data result data
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ServiceImpl service = (ServiceImpl) getInstance();
        MRGSLog.d(String.format("MRGService.onActivityResult(%s, %d, %d, %s)",
                activity.getComponentName().flattenToShortString(), requestCode, resultCode, data));
        // The lock is the listener list itself, so code that registers or removes listeners while
        // holding that list's monitor cannot change it mid-copy.
        synchronized (service.activityResultListeners) {
            // notify a copy of the registered listeners
            for (Iterator iterator = new ArrayList<>(service.activityResultListeners).iterator(); iterator.hasNext(); ) {
                // Because iteration runs over the copy, a listener that changes the registered
                // list during its callback does not break the loop. Such a change takes effect on
                // the next result.
                ActivityResultListener listener = (ActivityResultListener) iterator.next();
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Instance of MRGService
     * @return instance of MRGService
     */
	@NonNull
	public static MRGService getInstance() {
		// Double-checked locking. The local copy keeps the fast path to one volatile read, and the
		// re-read under the lock ensures one ServiceImpl.
		ServiceImpl localInstance = instance;
		if (localInstance == null) {
			synchronized (MRGService.class) {
				localInstance = instance;
				if (localInstance == null) {
					instance = localInstance = new ServiceImpl();
				}
			}
		}
		return localInstance;
	}

    /**
     * Returns debug mode
     * @return debug mode
     */
	abstract public boolean isDebuggable();

    /**
     * Returns test mode
     * @return test mode
     */
    abstract public boolean isTestDevice();

    /**
     * Returns MRGS init state
     * @return MRGS init state
     */
    abstract public boolean isInitialized();

    /**
     * Starts library integration check
     */
    abstract public void checkIntegration();

    /**
     * Starts library integration check and sends result to checkResultHandler
     * @param checkResultHandler MRGSIntegrationCheckResult consumer
     */
    abstract public void checkIntegration(@Nullable Consumer<MRGSIntegrationCheckResult> checkResultHandler);

    /**
     * Returns current activity instance
     * @return current activity instance
     */
    @Nullable
    abstract public Activity getCurrentActivity();

    /**
     * Returns current server time
     * @return server time
     */
    abstract public int getServerTime();

    /**
     * Returns app is active state
     * @return active state
     */
    public abstract boolean isAppActive();

    /**
     * Returns crash tracking mode
     * @return crash tracking mode
     */
    public abstract boolean isCrashReportEnabled();

    /** Android billing id */
    @Deprecated public static final String BILLING_GOOGLE = "google";

    /** Amazon billing id */
    @Deprecated public static final String BILLING_AMAZON = "amazon";

    /** MyGames billing id */
    @Deprecated public static final String BILLING_MY_GAMES = "my-games";

    /** Huawei billing id */
    @Deprecated public static final String BILLING_HUAWEI = "huawei";

    /** Samsung billing id */
    @Deprecated public static final String BILLING_SAMSUNG = "samsung";

    /** Facebook Cloud billing id */
    @Deprecated public static final String BILLING_FACEBOOK_CLOUD = "facebook-cloud";
}
