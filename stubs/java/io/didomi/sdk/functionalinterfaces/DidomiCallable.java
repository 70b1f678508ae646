// Stand-in for the Didomi consent SDK (served only as an AAR): the callback type of onReady and onError.
package io.didomi.sdk.functionalinterfaces;

public interface DidomiCallable {
    void call() throws Exception;
}
