// Engine stand-in for com.DRATATIA.SystemTextInput's natives: the getters answer what the run set
// in Engine, the callbacks are recorded.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.DRATATIA.SystemTextInput")
public class ShadowSystemTextInput {
    @Implementation
    protected long nativeGetMaxLength(long instance) {
        return Engine.textInputMaxLength;
    }

    @Implementation
    protected long nativeGetAcceptButton(long instance) {
        return Engine.textInputAcceptButton;
    }

    @Implementation
    protected String nativeGetText(long instance) {
        return Engine.textInputText;
    }

    @Implementation
    protected String nativeGetPlaceholder(long instance) {
        return Engine.textInputPlaceholder;
    }

    @Implementation
    protected void nativeOnAccepted(long instance, String text) {
        Engine.record("nativeOnAccepted", instance, text);
    }

    @Implementation
    protected void nativeOnClosed(long instance) {
        Engine.record("nativeOnClosed", instance);
    }

    @Implementation
    protected void nativeRelease(long instance) {
        Engine.record("nativeRelease", instance);
    }
}
