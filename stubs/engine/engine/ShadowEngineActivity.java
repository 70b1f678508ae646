// Engine stand-in for com.DRATATIA.Activity's native: records the mouse wheel. It extends
// Robolectric's ShadowActivity so that shadowOf(activity) keeps working.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(com.DRATATIA.Activity.class)
public class ShadowEngineActivity extends ShadowActivity {
    @Implementation
    protected void emitOnWheel(float horizontal, float vertical) {
        Engine.record("emitOnWheel", horizontal, vertical);
    }
}
