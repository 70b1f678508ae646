// Stand-in for the Didomi consent SDK (served only as an AAR): listener for the events the SDK fires; override what you need.
package io.didomi.sdk.events;

public class EventListener {
    public void consentChanged(ConsentChangedEvent event) {
    }

    public void hideNotice(HideNoticeEvent event) {
    }

    public void hidePreferences(HidePreferencesEvent event) {
    }
}
