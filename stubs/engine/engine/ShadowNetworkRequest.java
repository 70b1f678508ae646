// Engine stand-in for com.DRATATIA.net.NetworkRequest's natives: records what each request
// reports to the engine.
package engine;

import com.DRATATIA.net.NetworkRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NetworkRequest.class)
public class ShadowNetworkRequest {
    @Implementation
    protected static void reportError(long handler, String error) {
        Engine.record("reportError", handler, error);
    }

    @Implementation
    protected static void reportCompleted(long handler) {
        Engine.record("reportCompleted", handler);
    }

    @Implementation
    protected static void reportResponse(long handler, int code) {
        Engine.record("reportResponse", handler, code);
    }

    @Implementation
    protected static void reportHeader(long handler, String header, String value) {
        Engine.record("reportHeader", handler, header, value);
    }

    @Implementation
    protected static void reportData(long handler, byte[] data, int size) {
        Engine.record("reportData", handler, java.util.Arrays.copyOf(data, size));
    }

    @Implementation
    protected static void reportProgress(long handler, int current) {
        Engine.record("reportProgress", handler, current);
    }

    @Implementation
    protected static void releaseHandler(long handler) {
        Engine.record("releaseHandler", handler);
    }
}
