// Engine stand-in for com.sellevan.common.AsyncPopup's natives: records the popup's events and
// the thread they arrive on.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sellevan.common.AsyncPopup")
public class ShadowAsyncPopup {
    @Implementation
    protected static void onAlertDialogCancel(long delegate) {
        Engine.record("onAlertDialogCancel", delegate, Thread.currentThread().getName());
    }

    @Implementation
    protected static void onAlertDialogCancel2(long delegate) {
        Engine.record("onAlertDialogCancel2", delegate, Thread.currentThread().getName());
    }

    @Implementation
    protected static void onAlertDialogClose(long delegate) {
        Engine.record("onAlertDialogClose", delegate, Thread.currentThread().getName());
    }
}
