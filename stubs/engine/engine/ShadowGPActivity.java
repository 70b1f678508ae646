// Engine stand-in for com.sellevan.common.GPActivity's native: records a failed review flow.
package engine;

import com.sellevan.common.GPActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPActivity.class)
public class ShadowGPActivity extends ShadowEngineActivity {
    @Implementation
    protected static void onShowAppReviewFailed(long delegate) {
        Engine.record("onShowAppReviewFailed", delegate, Thread.currentThread().getName());
    }
}
