// Engine stand-in for com.jalsatix.PlatformExtension's native: records each answer to the engine.
package engine;

import com.jalsatix.PlatformExtension;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlatformExtension.class)
public class ShadowPlatformExtension {
    @Implementation
    protected static void nativeResponse(String action, String data) {
        Engine.record("nativeResponse", action, data);
    }
}
