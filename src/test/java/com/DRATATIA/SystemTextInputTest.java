/*
 * Robolectric tests for the engine's text-input dialog. Each test resets the fake engine's
 * settings and call log, launches an activity, shows the input from the game thread, drives the
 * dialog's EditText and checks the native calls in order: accepted or closed, then one release per
 * instance. Together they cover the length filter, the IME action mapping, cancel, closing a stale
 * instance and destroy.
 */
package com.DRATATIA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.InputFilter;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralnoren.openhouse.ActivityTest;

import engine.Engine;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemTextInputTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Engine.reset(); // the engine log outlives a test; Robolectric resets no custom shadow
        activity = ActivityTest.launch().setup().get();
    }

    private void idle() throws Exception {
        ActivityTest.idle(activity);
    }

    private EditText show(SystemTextInput input, long instance) throws Exception {
        activity.runOnGameThread(() -> input.show(instance)); // as the engine calls it
        idle();
        // The latest dialog is taken as the one this show opened, and its field is found by view
        // id 12345.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(12345);
    }

    private static List<String> log() {
        // Calls rendered as strings like "nativeRelease[7]", so a whole sequence compares in one
        // assertEquals.
        return Engine.log().stream().map(Object::toString).toList();
    }

    @Test
    public void showThenSendAcceptsOnceAndReleases() throws Exception {
        Engine.textInputText = "hello";
        Engine.textInputPlaceholder = "name";
        Engine.textInputAcceptButton = 1;
        Engine.textInputMaxLength = 8;
        EditText edit = show(new SystemTextInput(activity), 7);
        assertEquals("hello", edit.getText().toString());
        assertEquals("name", edit.getHint().toString());
        // The cursor sits at the end of the preset text, and "hello" has 5 characters.
        assertEquals(5, edit.getSelectionStart());
        assertEquals(8, ((InputFilter.LengthFilter) edit.getFilters()[0]).getMax());
        // Masking keeps only the action bits, since imeOptions can carry flags too.
        assertEquals(EditorInfo.IME_ACTION_SEND, edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);

        edit.setText("hello world");
        // The max length of 8 cuts the 11-character "hello world" to "hello wo".
        assertEquals("hello wo", edit.getText().toString());
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("nativeOnAccepted[7, hello wo]", "nativeRelease[7]"), log());
    }

    @Test
    public void imeActionsAndNoLimit() throws Exception {
        assertEquals(EditorInfo.IME_ACTION_DONE, SystemTextInput.convertAcceptButton(0));
        assertEquals(EditorInfo.IME_ACTION_SEND, SystemTextInput.convertAcceptButton(1));
        assertEquals(EditorInfo.IME_ACTION_NONE, SystemTextInput.convertAcceptButton(2));
        // Values 0 to 2 map to done, send and none; any other value, 5 for example, maps to
        // unspecified.
        assertEquals(EditorInfo.IME_ACTION_UNSPECIFIED, SystemTextInput.convertAcceptButton(5));

        Engine.textInputAcceptButton = 2;
        Engine.textInputText = null;
        EditText edit = show(new SystemTextInput(activity), 3);
        // With no max length set after reset no filter is installed, and a null text shows as
        // empty.
        assertEquals(0, edit.getFilters().length);
        assertEquals("", edit.getText().toString());
        // NONE does not accept even when it is the configured button: the dialog stays and nothing
        // is logged. DONE still accepts below.
        edit.onEditorAction(EditorInfo.IME_ACTION_NONE);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of(), log());
        edit.setText("x");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(List.of("nativeOnAccepted[3, x]", "nativeRelease[3]"), log());
    }

    @Test
    public void cancelAndItsDismissCloseOnce() throws Exception {
        show(new SystemTextInput(activity), 4);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancel also triggers dismiss, yet nativeOnClosed and nativeRelease each appear once.
        assertEquals(List.of("nativeOnClosed[4]", "nativeRelease[4]"), log());
    }

    @Test
    public void closeOfOlderInstanceAndDestroy() throws Exception {
        SystemTextInput input = new SystemTextInput(activity);
        show(input, 1);
        show(input, 2);
        // Instance 1 is no longer the one shown, so close(1) is ignored: the second dialog stays
        // and nothing is logged.
        input.close(1);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of(), log());
        input.close(2);
        idle();
        // A close from the engine releases without nativeOnClosed.
        assertEquals(List.of("nativeRelease[2]"), log());

        input.destroy();
        input.show(5);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("nativeRelease[2]"), log());
    }

    @Test
    public void closeThenShowKeepsTheNewDialogAndDestroyOnTheGameThreadDismissesIt() throws Exception {
        SystemTextInput input = new SystemTextInput(activity);
        show(input, 1);
        // Close and show run back to back on the game thread, and the newer dialog survives the
        // older one's dismissal.
        activity.runOnGameThread(() -> { input.close(1); input.show(2); });
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        assertEquals(List.of("nativeRelease[1]"), log());

        activity.runOnGameThread(input::destroy);
        idle();
        // destroy dismisses the open dialog without a release for instance 2.
        assertFalse(second.isShowing());
        assertEquals(List.of("nativeRelease[1]"), log());
    }
}
