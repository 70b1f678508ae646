// Stand-in for the Didomi consent SDK (served only as an AAR): thrown by queries made before the SDK is ready.
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {
    private static final long serialVersionUID = 1L;

    public DidomiNotReadyException() {
        super("Didomi SDK is not ready. Call this method after onReady fires.");
    }
}
