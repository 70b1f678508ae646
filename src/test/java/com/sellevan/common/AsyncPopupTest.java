/*
 * Checks AsyncPopup, an alert dialog built on the UI thread whose button presses and closing are
 * delivered to the engine on the game thread. The tests read the engine's call log as strings such
 * as onAlertDialogClose[11, GameThread], where the number is the id passed to show. They check
 * that each popup reports its close exactly once, whether it is closed by a button, by dismiss or
 * by dismissFromGame. This holds even when dismissFromGame runs before the dialog has been built.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ralnoren.openhouse.ActivityTest;

import engine.Engine;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AsyncPopupTest {
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        Engine.reset(); // the engine log outlives a test; Robolectric resets no custom shadow
        activity = ActivityTest.launch().setup().get();
    }

    /**
     * Lets the activity's queued work run before the next check, which is why every show, click
     * and dismiss below is followed by it.
     */
    private void idle() throws Exception {
        ActivityTest.idle(activity);
    }

    /**
     * Entries are compared in their toString form, which holds the call name, its arguments and
     * the thread, as the expected strings show.
     */
    private static List<String> log() {
        return Engine.log().stream().map(Object::toString).toList();
    }

    @Test
    public void twoButtonsEachReachTheGameThreadAndCloseOnce() throws Exception {
        // The first label goes on the negative button and the optional second label on the neutral
        // one, as the button checks below show.
        AsyncPopup popup = AsyncPopup.show(activity, "Title", "Text", "OK", "More", 11);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Text", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("More", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The neutral button reports onAlertDialogCancel2, and the close that follows it is the
        // only close logged, because the later dismiss and dismissFromGame add nothing.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        popup.dismiss();
        popup.dismissFromGame();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("onAlertDialogCancel2[11, GameThread]", "onAlertDialogClose[11, GameThread]"), log());

        // With a null second label the neutral button is hidden, and the negative button reports
        // plain onAlertDialogCancel.
        AsyncPopup.show(activity, "T", "", "OK", null, 12);
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The first two entries belong to popup 11, so only entries 2 and 3 are checked here.
        assertEquals(List.of("onAlertDialogCancel[12, GameThread]", "onAlertDialogClose[12, GameThread]"),
                log().subList(2, 4));
    }

    @Test
    public void dismissFromGameClosesOnceEvenBeforeTheDialogExists() throws Exception {
        AsyncPopup popup = AsyncPopup.show(activity, "T", "Text", "OK", null, 21);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // dismissFromGame is posted to the game thread, where it hides the dialog and logs a
        // single close.
        activity.runOnGameThread(popup::dismissFromGame);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("onAlertDialogClose[21, GameThread]"), log());

        // the engine calls from the game thread: the dialog is built later on the UI thread
        CompletableFuture<AsyncPopup> later = new CompletableFuture<>();
        activity.runOnGameThread(() -> {
            // Dismissing right after show, before any dialog exists, must still leave the dialog
            // built later hidden and log exactly one close for 22.
            AsyncPopup p = AsyncPopup.show(activity, "T", "Text", "OK", null, 22);
            p.dismissFromGame();
            later.complete(p);
        });
        // Waits up to five seconds for the game thread to run the block before the UI work is
        // idled.
        later.get(5, TimeUnit.SECONDS);
        idle();
        // A new dialog was created for 22, yet it is not showing.
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("onAlertDialogClose[21, GameThread]", "onAlertDialogClose[22, GameThread]"), log());
    }
}
