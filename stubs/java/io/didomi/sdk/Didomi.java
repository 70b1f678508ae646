// Stand-in for the Didomi consent SDK (served only as an AAR): the SDK singleton, its notice and the user's consent.
package io.didomi.sdk;

import android.app.Activity;
import android.app.Application;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.HidePreferencesEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.models.CurrentUserStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State lives in memory. Notices are what the run puts in the console (simulateNotice); every purpose and vendor of
 * the loaded notice is required and off until the user accepts or refuses all. The SDK becomes ready, or fails, only
 * when the run says so (simulateReady, simulateError) after initialize was called.
 */
public class Didomi {
    private static Didomi s_instance;

    /** A notice of the console: its purposes and vendors, all required. */
    private static final class Notice {
        final Set<String> purposeIds;
        final Set<String> vendorIds;

        Notice(Collection<String> purposeIds, Collection<String> vendorIds) {
            this.purposeIds = new LinkedHashSet<>(purposeIds);
            this.vendorIds = new LinkedHashSet<>(vendorIds);
        }
    }

    private final Map<String, Notice> m_console = new HashMap<>();
    private final List<DidomiCallable> m_readyCallbacks = new ArrayList<>();
    private final List<DidomiCallable> m_errorCallbacks = new ArrayList<>();
    private final List<EventListener> m_listeners = new ArrayList<>();
    private final List<DidomiInitializeParameters> m_initializeCalls = new ArrayList<>();
    private boolean m_ready = false;
    private boolean m_failed = false;
    private Set<String> m_purposeIds = new LinkedHashSet<>();
    private Set<String> m_vendorIds = new LinkedHashSet<>();
    /** null until the user chooses; then true (accepted all) or false (refused all). */
    private Boolean m_choice = null;
    private Activity m_uiActivity;
    private boolean m_noticeVisible = false;
    private boolean m_preferencesVisible = false;
    private int m_resetCount = 0;

    public static synchronized Didomi getInstance() {
        if (s_instance == null)
            s_instance = new Didomi();
        return s_instance;
    }

    /**
     * The level is ignored in this stub; the Didomi SDK uses it as the log level for its own
     * messages.
     */
    public void setLogLevel(int level) {
    }

    /** Runs the callback when the SDK is ready; at once if it already is. */
    public void onReady(DidomiCallable callback) {
        synchronized (this) {
            if (!m_ready) {
                m_readyCallbacks.add(callback);
                return;
            }
        }
        call(callback);
    }

    /** Runs the callback when initialisation fails; at once if it already has. */
    public void onError(DidomiCallable callback) {
        synchronized (this) {
            if (!m_failed) {
                m_errorCallbacks.add(callback);
                return;
            }
        }
        call(callback);
    }

    /** Recorded; the SDK gets ready (or fails) when the run calls simulateReady (or simulateError). */
    public synchronized void initialize(Application application, DidomiInitializeParameters parameters) {
        if (application == null || parameters == null)
            throw new IllegalArgumentException("application and parameters are required");
        m_initializeCalls.add(parameters);
    }

    public synchronized boolean isReady() {
        return m_ready;
    }

    /** Keeps the activity for the SDK's UI and shows the notice there once ready, if consent is to be collected. */
    public synchronized void setupUI(Activity activity) {
        m_uiActivity = activity;
        if (m_ready && shouldConsentBeCollected())
            m_noticeVisible = true;
    }

    public synchronized void addEventListener(EventListener listener) {
        m_listeners.add(listener);
    }

    public synchronized CurrentUserStatus getCurrentUserStatus() throws DidomiNotReadyException {
        requireReady();
        boolean enabled = Boolean.TRUE.equals(m_choice);
        Map<String, CurrentUserStatus.PurposeStatus> purposes = new LinkedHashMap<>();
        for (String id : m_purposeIds)
            purposes.put(id, new CurrentUserStatus.PurposeStatus(enabled));
        Map<String, CurrentUserStatus.VendorStatus> vendors = new LinkedHashMap<>();
        for (String id : m_vendorIds)
            vendors.put(id, new CurrentUserStatus.VendorStatus(enabled));
        return new CurrentUserStatus(purposes, vendors);
    }

    public synchronized Set<Purpose> getRequiredPurposes() throws DidomiNotReadyException {
        requireReady();
        Set<Purpose> out = new LinkedHashSet<>();
        for (String id : m_purposeIds)
            out.add(new Purpose(id));
        return out;
    }

    public synchronized Set<Vendor> getRequiredVendors() throws DidomiNotReadyException {
        requireReady();
        Set<Vendor> out = new LinkedHashSet<>();
        for (String id : m_vendorIds)
            out.add(new Vendor(id));
        return out;
    }

    public synchronized void showNotice(Activity activity) throws DidomiNotReadyException {
        requireReady();
        m_uiActivity = activity;
        // Only a flag is set here, unlike the Didomi SDK, which puts its notice on screen in the
        // given activity; in this stub nothing is drawn, and the notice stays until
        // simulateUserAcceptsAll or simulateUserRefusesAll.
        m_noticeVisible = true;
    }

    public synchronized void showPreferences(Activity activity) throws DidomiNotReadyException {
        requireReady();
        m_uiActivity = activity;
        m_preferencesVisible = true;
    }

    public synchronized boolean isPreferencesVisible() {
        return m_preferencesVisible;
    }

    /** Forgets the user's choice: everything is off again and consent is to be collected. */
    public synchronized void reset() {
        m_choice = null;
        m_resetCount++;
    }

    private void requireReady() throws DidomiNotReadyException {
        if (!m_ready)
            throw new DidomiNotReadyException();
    }

    private boolean shouldConsentBeCollected() {
        return m_choice == null && !(m_purposeIds.isEmpty() && m_vendorIds.isEmpty());
    }

    private static void call(DidomiCallable callback) {
        try {
            callback.call();
        } catch (Exception e) {
            android.util.Log.e("Didomi", "callback failed", e);
        }
    }

    // Service side: what the console and the SDK's backend do, played by a run or test.
    //--------------------------------------------------------------------

    /** Service side: the console holds a notice with these purposes and vendors (all required). */
    public synchronized void simulateNotice(String noticeId, Collection<String> purposeIds, Collection<String> vendorIds) {
        m_console.put(noticeId, new Notice(purposeIds, vendorIds));
    }

    /**
     * Service side: initialisation completes. Loads the notice named by the last initialize call (it must be in the
     * console), then runs the onReady callbacks and shows the notice in the setupUI activity if consent is needed.
     */
    public void simulateReady() {
        List<DidomiCallable> callbacks;
        synchronized (this) {
            if (m_initializeCalls.isEmpty())
                throw new IllegalStateException("initialize was not called");
            String noticeId = m_initializeCalls.get(m_initializeCalls.size() - 1).noticeId;
            Notice notice = m_console.get(noticeId);
            if (notice == null)
                throw new IllegalStateException("no notice " + noticeId + " in the console (simulateNotice)");
            m_purposeIds = notice.purposeIds;
            m_vendorIds = notice.vendorIds;
            m_ready = true;
            if (m_uiActivity != null && shouldConsentBeCollected())
                m_noticeVisible = true;
            callbacks = new ArrayList<>(m_readyCallbacks);
            m_readyCallbacks.clear();
        }
        for (DidomiCallable c : callbacks)
            call(c);
    }

    /** Service side: initialisation fails; runs the onError callbacks. */
    public void simulateError() {
        List<DidomiCallable> callbacks;
        synchronized (this) {
            if (m_initializeCalls.isEmpty())
                throw new IllegalStateException("initialize was not called");
            m_failed = true;
            callbacks = new ArrayList<>(m_errorCallbacks);
            m_errorCallbacks.clear();
        }
        for (DidomiCallable c : callbacks)
            call(c);
    }

    /** User side: the user taps "accept all" in the notice or preferences on screen. */
    public void simulateUserAcceptsAll() {
        userChooses(true);
    }

    /** User side: the user taps "refuse all" in the notice or preferences on screen. */
    public void simulateUserRefusesAll() {
        userChooses(false);
    }

    /** Saves the choice, then fires consentChanged and hides what was on screen, firing its hide event. */
    private void userChooses(boolean accept) {
        List<EventListener> listeners;
        boolean notice;
        boolean preferences;
        synchronized (this) {
            if (!m_noticeVisible && !m_preferencesVisible)
                throw new IllegalStateException("neither the notice nor the preferences are on screen");
            m_choice = accept;
            notice = m_noticeVisible;
            preferences = m_preferencesVisible;
            m_noticeVisible = false;
            m_preferencesVisible = false;
            listeners = new ArrayList<>(m_listeners);
        }
        for (EventListener l : listeners)
            l.consentChanged(new ConsentChangedEvent());
        if (preferences)
            for (EventListener l : listeners)
                l.hidePreferences(new HidePreferencesEvent());
        if (notice)
            for (EventListener l : listeners)
                l.hideNotice(new HideNoticeEvent());
    }

    // Records: what the code sent, for a run or test to read.
    //--------------------------------------------------------------------

    public synchronized List<DidomiInitializeParameters> recordedInitializeCalls() {
        return new ArrayList<>(m_initializeCalls);
    }

    public synchronized Activity recordedUIActivity() {
        return m_uiActivity;
    }

    public synchronized int recordedResetCount() {
        return m_resetCount;
    }

    public synchronized int recordedEventListenerCount() {
        return m_listeners.size();
    }

    /** Tests: drop the singleton, so the next getInstance starts from nothing. */
    public static synchronized void resetForTests() {
        s_instance = null;
    }
}
