/*
 * Shows a native-requested alert dialog on the UI thread and reports its button clicks and its
 * closing to native code through the delegate handle. Each of those calls is posted to the game
 * thread. The instance monitor guards m_closed, m_dialog and m_delegate, because the UI thread,
 * the game thread and callers of the dismiss methods all touch them. The close callback reaches
 * native code at most once; the handle is then zeroed and later clicks are dropped.
 */
package com.sellevan.common;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.DRATATIA.Log;

class AsyncPopup {
    /**
     * Set once either dismiss method runs; tells show to drop a dialog created after the game
     * already closed the popup.
     */
    private boolean m_closed;
    /**
     * Native handle; becomes zero once the close callback has run.
     */
    private long m_delegate;
    private BaseActivity m_activity;
    private AlertDialog m_dialog = null;

    private static native void onAlertDialogCancel(long delegate);
    private static native void onAlertDialogCancel2(long delegate);
    private static native void onAlertDialogClose(long delegate);


    public AsyncPopup(BaseActivity activity, long delegate) {
        m_activity = activity;
        m_delegate = delegate;
        m_closed = false;
    }

    private void onCancel2Click() {
        m_activity.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                synchronized (AsyncPopup.this) {
                    if(m_delegate != 0)
                        onAlertDialogCancel2(m_delegate);
                }

            }
        });
    }

    private void onCancelClick() {
        Log.d("popup", "onCancelClick");
        m_activity.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                synchronized (AsyncPopup.this) {
                    if(m_delegate != 0)
                        onAlertDialogCancel(m_delegate);
                }

            }
        });
    }

    private void onClose() {
        Log.d("popup", "onClose");
        m_activity.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                synchronized (AsyncPopup.this) {
                    if(m_delegate != 0) {
                        onAlertDialogClose(m_delegate);
                        // Zeroing under the lock means that a second onClose, queued by both the
                        // dismiss listener and a dismiss method, finds 0 and does nothing.
                        m_delegate = 0;
                    }
                }

            }
        });
    }

    private void show(String title, String message, String btn1, String btn2) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_activity, android.R.style.Theme_Material_Dialog_Alert);
            builder.setTitle(title);
            // message must be non-null; an empty one leaves the dialog with only a title and
            // buttons.
            if(!message.isEmpty())
                builder.setMessage(message);
            builder.setNegativeButton(
                    btn1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onCancelClick();
                        }
                    });
            // The neutral button exists only when btn2 is non-null.
            if (btn2 != null) {
                builder.setNeutralButton(
                        btn2,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onCancel2Click();
                            }
                        });
            }
            final AlertDialog dlg = builder.create();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onClose();
                }
            });
            dlg.show();

            // dismissFromGame may have run before this UI task. In that case m_closed is true and
            // the dialog is dismissed at once, and its dismiss listener still queues onClose.
            synchronized (this) {
                if (m_closed) {
                    dlg.dismiss();
                } else {
                    m_dialog = dlg;
                }
            }
        }
        catch(Exception e) {
            Log.e("dlg", "AsyncPopup show failed: "+e.toString());
            // The game still gets its close.
            onClose();
        }
    }

    public void dismiss() {
        synchronized (this) {
            if (m_dialog != null) {
                m_dialog.dismiss();
                m_dialog = null;
            }
            if(m_closed)
                return;
            m_closed = true;
            onClose();
        }
    }

    /**
     * The dialog is dismissed on the UI thread, and the close callback is queued even if no dialog
     * has been shown yet.
     */
    public void dismissFromGame() {
        synchronized (this) {
            if(m_closed)
                return;
            m_closed = true;
            final AlertDialog dlg = m_dialog;
            m_dialog = null;
            if(dlg != null) {
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dlg.dismiss();
                    }
                });
            }
            onClose();
        }
    }

    /**
     * Returns before the dialog exists, since show runs later on the UI thread; the returned
     * object can be dismissed right away.
     */
    static public AsyncPopup show(BaseActivity activity, final String title, final String text, final String btn, final String btn2, long delegate) {
        final AsyncPopup res = new AsyncPopup(activity, delegate);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                res.show(title, text, btn, btn2);
            }
        });
        return res;
    }
}
