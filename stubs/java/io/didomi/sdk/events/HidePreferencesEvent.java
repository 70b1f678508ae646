// Stand-in for the Didomi consent SDK (served only as an AAR): the event passed to EventListener.
package io.didomi.sdk.events;

public class HidePreferencesEvent {
}
