/*
 * Wraps the Didomi consent SDK for the game. Setup starts lazily the first time a query or show
 * command needs it and finishes asynchronously in onReady. onReady attaches the UI, registers
 * event listeners and pushes consent to Firebase, and until then queries answer false. Consent
 * events re-read the status and send it to native code as JSON through nativeResponse. process
 * maps tcf_* commands onto these methods and ignores all of them once onError has flagged a failed
 * initialization.
 */
package com.sellevan.common;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.DRATATIA.Log;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.HidePreferencesEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.models.CurrentUserStatus;

import java.util.Set;

import org.json.JSONObject;

public class DidomiPlatformExtension extends PlatformExtension {
    private static final String TAG = "didomi";
    private final String m_api_key;
    private final String m_notice_id;
    private FragmentActivity m_activity = null;
    /**
     * Set only in onReady after the SDK reports ready; gates every consent query.
     */
    private boolean m_setup_completed = false;
    /**
     * Set once initialize returned without throwing, so initialize runs at most once.
     */
    private boolean m_setup_started = false;
    /**
     * Controlled by tcf_enable_firebase_consent; on by default.
     */
    private boolean m_firebase_consent_enabled = true;
    /**
     * Set by the error callback and never cleared.
     */
    private boolean m_has_errors = false;
    private FirebaseAnalytics m_FirebaseAnalytics;

    public DidomiPlatformExtension(String apiKey, String noticeID) {
        m_api_key = apiKey;
        m_notice_id = noticeID;
    }

    public void addListeners() {
        Log.i(TAG, "addListeners");
        // Each of the three events re-sends the consent status; only a consent change also updates
        // Firebase consent.
        Didomi.getInstance().addEventListener(new EventListener() {
            @Override
            public void hideNotice(@NonNull HideNoticeEvent event) {
                Log.i(TAG, "hideNotice");
                onReceiveConsentStatus();
            }

            @Override
            public void hidePreferences(@NonNull HidePreferencesEvent event) {
                Log.i(TAG, "hidePreferences");
                onReceiveConsentStatus();
            }

            @Override
            public void consentChanged(@NonNull ConsentChangedEvent event) {
                Log.i(TAG, "consentChanged");
                onReceiveConsentStatus();
                updateFirebaseConsent();
            }
        });
    }

    /**
     * Reads the "cookies" purpose. The result is false when setup is incomplete, when the purpose
     * is missing or when its flag is null.
     */
    public boolean hasAcceptedAdvertising() {
        Log.i(TAG, "hasAcceptedAdvertising");
        if(setup()) {
            try {
                CurrentUserStatus status = Didomi.getInstance().getCurrentUserStatus();
                return status.getPurposes().get("cookies").getEnabled();
            } catch (Exception e) {
                Log.e(TAG, "Error while hasAcceptedAdvertising. " + e.toString());
            }
        }

        return false;
    }

    /**
     * True only after setup completes and no required vendor or purpose is left unaccepted.
     */
    public boolean hasAcceptedAgreement() {
        Log.i(TAG, "hasAcceptedAgreement");
        if(setup()) {
            return !isConsentRequired();
        }

        return false;
    }

    /**
     * The answer comes from the "select_personalized_ads" purpose. If either looked-up purpose is
     * missing from the status, the lookup throws and false is returned.
     */
    public boolean hasAcceptedPersonalizedAdvertising() {
        Log.i(TAG, "hasAcceptedPersonalizedAdvertising");
        if(setup()) {
            try {
                CurrentUserStatus status = Didomi.getInstance().getCurrentUserStatus();
                status.getPurposes().get("create_ads_profile").getEnabled();
                return status.getPurposes().get("select_personalized_ads").getEnabled();
            } catch (Exception e) {
                Log.e(TAG, "Error while hasAcceptedAdvertising. " + e.toString());
            }
        }

        return false;
    }

    /**
     * Returns true at the first required vendor or purpose whose flag is off; for example,
     * required vendors a and b with b disabled give true. It returns false when all are enabled,
     * when setup is incomplete, and when a lookup throws, such as for a required id absent from
     * the status.
     */
    public boolean isConsentRequired() {
        Log.i(TAG, "isConsentRequired");
        if(setup()) {
            try {
                CurrentUserStatus status = Didomi.getInstance().getCurrentUserStatus();
                Set<Vendor> requiredVendors = Didomi.getInstance().getRequiredVendors();
                Set<Purpose> requiredPurposes = Didomi.getInstance().getRequiredPurposes();
                for (Vendor v : requiredVendors) {
                    String id = v.getId();
                    Boolean enabled = status.getVendors().get(id).getEnabled();
                    Log.d(TAG, "vendor id - " + id + " " + enabled);
                    if(!enabled)
                        return true;
                }

                for (Purpose p : requiredPurposes) {
                    String id = p.getId();
                    Boolean enabled = status.getPurposes().get(id).getEnabled();
                    Log.d(TAG, "purpose id - " + id + " " + enabled);
                    if(!enabled)
                        return true;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while isConsentRequired. " + e.toString());
            }
        }

        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        m_activity = activity;
    }

    /**
     * Called by the SDK's error callback; from then on process ignores every command and setup is
     * not retried.
     */
    public void onError() {
        Log.e(TAG, "Error while initializing the Didomi SDK.");
        m_has_errors = true;
    }

    /**
     * m_setup_completed is set after the UI and listeners are attached, and before the Firebase
     * consent is forwarded (which needs it). If the SDK reports not ready, setup stays incomplete.
     */
    public void onReady() {
        Log.i(TAG, "Didomi SDK initialized.");
        // Setup is marked complete only when the SDK itself reports ready.
        if(Didomi.getInstance().isReady()) {
            Didomi.getInstance().setupUI(m_activity);
            addListeners();
            m_setup_completed = true;
            updateFirebaseConsent();
        }
    }

    /**
     * Each query inside calls setup, which does nothing once setup is complete. The message looks
     * like {"consent_required":false,"accepted_ads":true,"accepted_personalized_ads":true}, and a
     * failure building or sending it is only logged.
     */
    public void onReceiveConsentStatus() {
        try {
            JSONObject params = new JSONObject();
            params.put("consent_required", isConsentRequired());
            params.put("accepted_ads", hasAcceptedAdvertising());
            params.put("accepted_personalized_ads", hasAcceptedPersonalizedAdvertising());
            PlatformExtension.nativeResponse("receive_consent_status", params.toString());
        } catch (Exception e) {
            Log.e(TAG, "onReceiveConsentStatus: " + e.toString());
        }
    }

    @Override
    public String process(Activity activity, String command, String args) {
        // Once initialization has failed, every command returns null, including tcf_inited.
        if(m_has_errors) {
            Log.i(TAG, "Didomi SDK has errors on initializing.");
            return null;
        }

        Log.i(TAG, "Processing client requests. " + command);
        // Query and show commands return "true" or null, never "false", so callers should treat
        // null as no. A show command returns "true" once the show is posted, not once it appears.
        if(command.equals("tcf_show_notice")) {
            Log.i(TAG, "show_notice");
            if(showNotice())
                return "true";
        }
        else if(command.equals("tcf_show_preferences")) {
            Log.i(TAG, "show_preferences");
            if(showPreferences())
                return "true";
        }
        else if(command.equals("tcf_consent_required")) {
            Log.i(TAG, "consent_required");
            if(isConsentRequired())
                return "true";
        }
        else if(command.equals("tcf_accepted_advertising")) {
            Log.i(TAG, "accepted_advertising");
            if(hasAcceptedAdvertising())
                return "true";
        }
        else if(command.equals("tcf_enable_firebase_consent")) {
            // Any argument other than exactly "true" disables forwarding. The new value takes
            // effect on the next onReady or consent change, not immediately.
            m_firebase_consent_enabled = args != null && args.equals("true");
            Log.i(TAG, "enable firebase consent " + m_firebase_consent_enabled);
            return "true";
        }
        else if(command.equals("tcf_inited")) {
            // Only this command answers "false" explicitly.
            return (m_setup_completed && !m_has_errors ? "true" : "false");
        }
        else if(command.equals("tcf_reset")) {
            resetConsent();
            return "true";
        }

        return null;
    }

    public void resetConsent() {
        Log.i(TAG, "resetConsent");
        // The setup flags are left as they are, so no new initialize follows a reset.
        Didomi.getInstance().reset();
    }

    /**
     * Registers the callbacks and calls initialize once, while setup is incomplete and an activity
     * is known. Completion is asynchronous, so the first call usually returns false. The
     * application context of an Android app is its Application object, which makes the cast hold.
     */
    public boolean setup() {
        if(!m_setup_completed && !m_setup_started && m_activity != null && !m_has_errors) {
            Log.d(TAG, "setup");
            try {
                Didomi.getInstance().setLogLevel(android.util.Log.INFO);
                // The callbacks are set before initialize so they are in place when initialization
                // ends.
                Didomi.getInstance().onError(() -> onError());
                Didomi.getInstance().onReady(() -> onReady());
                Didomi.getInstance().initialize(
                        (Application)m_activity.getApplicationContext(),
                        new DidomiInitializeParameters(m_api_key, null, null, null, false, null, m_notice_id));
                // Reached only when initialize did not throw; after a throw the flag stays false
                // and the next query tries again.
                m_setup_started = true;
            } catch (Exception e) {
                Log.e(TAG, "Error while initializing the Didomi SDK. " + e.toString());
            }
        }

        return m_setup_completed;
    }

    public boolean showNotice() {
        Log.i(TAG, "showNotice");
        // Returns true once the show is posted to the UI thread. A not-ready exception there is
        // only logged, and the caller is not told.
        if(m_activity != null && setup()) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Didomi.getInstance().showNotice(m_activity);
                    } catch (DidomiNotReadyException e) {
                        Log.e(TAG, "Error while showNotice from the Didomi SDK. " + e.toString());
                    }
                }
            });
            return true;
        }
        return false;
    }

    public boolean showPreferences() {
        Log.i(TAG, "showPreferences");
        // Follows the same pattern as showNotice, for the preferences screen.
        if(m_activity != null && setup()) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Didomi.getInstance().showPreferences(m_activity);
                    } catch (DidomiNotReadyException e) {
                        Log.e(TAG, "Error while showPreferences from the Didomi SDK. " + e.toString());
                    }
                }
            });
            return true;
        }
        return false;
    }

    public void updateFirebaseConsent() {
        Log.i(TAG, "updateFirebaseConsent: " + m_firebase_consent_enabled);
        try {
            // Runs only after onReady has marked setup complete and while forwarding is enabled.
            if(m_firebase_consent_enabled && m_setup_completed) {
                CurrentUserStatus status = Didomi.getInstance().getCurrentUserStatus();
                CurrentUserStatus.VendorStatus analyticsVendor = status.getVendors().get("googleana-4TXnJigR");
                CurrentUserStatus.VendorStatus googleVendor = status.getVendors().get("google");

                // The stored activity must be a GPActivity; otherwise the cast throws
                // ClassCastException, which this method does not catch.
                GPActivity activity = (GPActivity)m_activity;
                // A vendor absent from the status counts as not consented. Example: "google"
                // enabled and the analytics vendor missing give ad_storage true and
                // analytics_storage false.
                Boolean ad_storage = googleVendor != null && googleVendor.getEnabled();
                Boolean analytics_storage = analyticsVendor != null && analyticsVendor.getEnabled();
                activity.updateFirebaseConsentByGoogle(ad_storage, analytics_storage);
            }
        } catch (DidomiNotReadyException e) {
            // A not-ready error is rethrown unchecked, so it propagates to the caller, such as the
            // consent listener or onReady.
            throw new RuntimeException(e);
        }
    }
}
