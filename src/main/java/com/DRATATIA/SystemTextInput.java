/*
 * Shows a full-screen Android dialog with one text field for a native text-input request, which is
 * identified by a long handle. show(instance) reads the initial text, placeholder, accept action
 * and length limit from native code, then builds, configures and shows the dialog on the UI
 * thread. Accepting through the keyboard's done or send action, cancelling and dismissing each
 * post a task to the game thread. That task reports the result to native code and releases the
 * handle under the object's lock, then zeroes m_instance so later tasks do nothing.
 * close(instance) and destroy() tear the dialog down from outside without going through its
 * dismiss listener.
 */
package com.DRATATIA;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tracks one request at a time: show() overwrites m_instance and m_dialog, and each callback acts
 * on whichever handle is current when its game-thread task runs.
 */
class SystemTextInput
{
  /**
   * Fixed view id, so close(), configureEdit() and show() can find the field again with
   * findViewById after buildView() has created it.
   */
  private static final int TEXT_INPUT_EDIT_ID = 12345;
  private final static String TAG = "TextInput";
  /**
   * Native handle of the current request; 0 means none is pending or it was already released,
   * which close() and every game-thread task check before calling native code.
   */
  private long m_instance = 0;
  private Activity m_activity;
  /**
   * Written on the UI thread by show() and cleared by each callback, so it only refers to the
   * latest request's dialog.
   */
  public AsyncDialog m_dialog = null;

  public class AsyncDialog extends Dialog
  {
    public AsyncDialog(Context context)
    {
      // getStyle() resolves the dialog style by name at runtime; Resources.getIdentifier returns 0
      // when no such style exists.
      super(context, getStyle(context));

      setCancelable(true);
      setCanceledOnTouchOutside(true);

      // Android requires window features to be requested before content is set, so this must
      // precede buildView(), which calls setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      // A back press or an outside touch cancels. This listener reports the cancel and then
      // dismisses, which also fires the dismiss listener, so both onCancel() and onDismiss() post
      // tasks. Whichever runs first reports and releases, and the other finds m_instance zero.
      setOnCancelListener(new OnCancelListener()
                            {
                              @Override
                              public void onCancel(DialogInterface dialog)
                              {
                                Log.i(TAG, "text input window onCancel");
                                SystemTextInput.this.onCancel();
                                dismiss();
                              }
                            }
      );
      setOnDismissListener(new OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
          Log.i(TAG, "text input window onDismiss");
          SystemTextInput.this.onDismiss();
        }
      });

      buildView();
    }

    public void buildView()
    {
      // Keeps the keyboard open and resizes the window above it, so the bottom-aligned field stays
      // visible.
      getWindow().setSoftInputMode(
              WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                      WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

      // The window fills the screen so the layout covers it and taps beside the field land on its
      // click listener, which cancels.
      getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

      EditText text = new EditText(getContext());

      text.setTag("text_input");
      text.setId(TEXT_INPUT_EDIT_ID);
      text.setInputType(InputType.TYPE_CLASS_TEXT);
      // Default action only; configureEdit() replaces these options with the action chosen for the
      // request.
      text.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);

      text.setOnEditorActionListener(new TextView.OnEditorActionListener()
                             {
                               @Override
                               public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                               {
                                 Log.d(TAG, "onEditorAction: " + actionId);
                                 boolean handled = false;

                                 // Only done and send count as accepting; for any other action id
                                 // the method returns false and the editor's default handling
                                 // runs.
                                 if (actionId == EditorInfo.IME_ACTION_DONE ||
                                         actionId == EditorInfo.IME_ACTION_SEND
                                 )
                                 {
                                   handled = true;
                                   String new_text = v.getText().toString();
                                   SystemTextInput.this.onAccepted(new_text);
                                   // dismiss() fires the dismiss listener too; if the accept task
                                   // has run first, onDismiss()'s task then finds the handle zero.
                                   dismiss();
                                 }
                                 return handled;
                               }
                             }
      );

      text.setFocusable(true);

      LinearLayout dialogView = new LinearLayout(getContext());
      dialogView.setLayoutParams(new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));

      dialogView.setOrientation(LinearLayout.VERTICAL);
      dialogView.setGravity(Gravity.BOTTOM);

      LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      dialogView.addView(text, text_params);

      // tapping outside the edit field cancels the input
      dialogView.setOnClickListener(new View.OnClickListener()
                                         {
                                           @Override
                                           public void onClick(View view)
                                           {
                                             cancel();
                                           }
                                         }
      );

      setContentView(dialogView);
    }

    /**
     * Hides the keyboard for the field's window before dismissing; super.dismiss() still fires the
     * dismiss listener, so onDismiss() runs as for any other dismissal.
     */
    public void close()
    {
      EditText text_input = findViewById(TEXT_INPUT_EDIT_ID);

      if (text_input != null)
      {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text_input.getWindowToken(), 0);
      }

      super.dismiss();
    }

    /**
     * accept_button is an EditorInfo action from convertAcceptButton(). A limit of 0 removes any
     * length filter, and a null placeholder or value becomes empty. The cursor is then placed
     * after the last character, e.g. at index 5 for the value "hello".
     */
    public void configureEdit(final int accept_button, final String text_placeholder, final String text_value, final int limit)
    {
      final EditText text_input = findViewById(TEXT_INPUT_EDIT_ID);

      if (text_input != null)
      {
        Log.v(TAG, "Activate text input");
        text_input.setTextIsSelectable(true);

        text_input.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN |accept_button);

        if (limit != 0)
          text_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        else
          text_input.setFilters(new InputFilter[]{});

        if (text_placeholder != null)
          text_input.setHint(text_placeholder);
        else
          text_input.setHint("");

        if (text_value != null)
          text_input.setText(text_value);
        else
          text_input.setText("");

        text_input.setSelection(text_input.getText().length());

        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // A tap on the field brings the keyboard back if the user hid it while the dialog stayed
        // open.
        text_input.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            text_input.requestFocus();
            imm.showSoftInput(text_input, 0);
          }
        });

      }
    }

    @Override
    public void show()
    {
      // super.show() comes first so the window is attached before its layout is set again and
      // focus is requested.
      super.show();

      getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

      final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

      Handler handler = new Handler(Looper.getMainLooper());
      final EditText text_input = findViewById(TEXT_INPUT_EDIT_ID);
      // Even with zero delay the focus and keyboard request runs later from the main queue, after
      // this show() call has returned.
      handler.postDelayed(new Runnable()
                          {
                            @Override
                            public void run()
                            {
                              text_input.requestFocus();
                              imm.showSoftInput(text_input, 0);
                            }
                          },
              0);
    }
  };

  /**
   * The activity supplies the UI and game threads used by every callback; destroy() clears it.
   */
  public SystemTextInput(Activity activity)
  {
    m_activity = activity;
  }

  public static int getStyle(Context context)
  {
    String package_name = context.getPackageName();
    Resources res = context.getResources();
    int id = res.getIdentifier("GHLTextInputDialog", "style", package_name);
    Log.i(TAG, "Loaded GHLTextInputDialog style:" + id);
    return id;
  }

  /**
   * Ends the given request without reporting accept or closed to native code; a handle other than
   * the current one is ignored.
   */
  public void close(final long instance)
  {
    Log.d(TAG, "close for instance: " + instance);

    // Only the current instance's dialog is dismissed; its dismiss would close a newer instance.
    if (m_activity != null && m_instance == instance)
    {
      m_activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          if (m_dialog != null)
          {
            // This close releases the instance itself. The dismiss listener would run after a
            // later show() and close that newer instance, so it is dropped first.
            m_dialog.setOnDismissListener(null);
            m_dialog.dismiss();
            m_dialog = null;
          }
        }
      });
    }

    // The release happens here on the caller's thread under the lock, not in the UI task. Zeroing
    // m_instance makes any callback task still queued for this handle do nothing.
    synchronized (this)
    {
      if (m_instance != 0 && m_instance == instance)
      {
        nativeRelease(m_instance);
        m_instance = 0;
      }
    }
  }

  /**
   * The dismissal runs later on the UI thread, on the dialog taken now, as the fields are cleared
   * before it runs. Its dismiss listener is dropped first, as it would reach the game thread through
   * the cleared m_activity. Once m_activity is null, show() logs and returns without opening a
   * dialog.
   */
  public void destroy()
  {
    final AsyncDialog dialog = m_dialog;
    m_activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (dialog != null)
        {
          dialog.setOnDismissListener(null);
          dialog.dismiss();
        }
      }
    });

    m_dialog = null;
    m_activity = null;
  }

  /**
   * Called on the UI thread from the editor action. The game-thread task reports the text,
   * releases the handle and zeroes it, holding the lock that close() also takes, so its check and
   * release cannot interleave with close().
   */
  public void onAccepted(final String text)
  {
    Log.d(TAG, "onAccepted");

    m_activity.runOnGameThread(new Runnable()
    {
      public void run()
      {
        synchronized (SystemTextInput.this)
        {
          Log.d(TAG, "onAccepted game " + m_instance);
          if (m_instance != 0)
          {
            nativeOnAccepted(m_instance, text);
            nativeRelease(m_instance);
            m_instance = 0;
          }
        }
      }
    });

    // Cleared at once on the UI thread, without waiting for the game-thread task.
    m_dialog = null;
  }

  /**
   * Reports a close rather than an accept; the dismiss that follows also triggers onDismiss().
   */
  public void onCancel()
  {
    Log.d(TAG, "onCancel");

    m_activity.runOnGameThread(new Runnable()
    {
      public void run()
      {
        synchronized (SystemTextInput.this)
        {
          Log.d(TAG, "onCancel game " + m_instance);
          if (m_instance != 0)
          {
            nativeOnClosed(m_instance);
            nativeRelease(m_instance);
            m_instance = 0;
          }
        }
      }
    });

    m_dialog = null;
  }

  /**
   * Runs for every dismissal whose listener is still set, including after an accept or cancel;
   * close() and destroy() remove the listener first, so they skip this.
   */
  public void onDismiss()
  {
    Log.d(TAG, "onDismiss");

    m_activity.runOnGameThread(new Runnable()
    {
      public void run()
      {
        synchronized (SystemTextInput.this)
        {
          Log.d(TAG, "onDismiss game " + m_instance);
          if (m_instance != 0)
          {
            nativeOnClosed(m_instance);
            nativeRelease(m_instance);
            m_instance = 0;
          }
        }
      }
    });

    m_dialog = null;
  }

  /**
   * Does nothing once destroy() has cleared the activity. The native getters run on the calling
   * thread before the UI task is posted, so the dialog is built from values read for this handle.
   */
  public void show(long instance)
  {
    final Context context = m_activity;

    if (context == null)
    {
      Log.e(TAG, "dialog destroyed");
      return;
    }

    m_instance = instance;
    Log.d(TAG, "show for instance: " + m_instance);

    final String text = nativeGetText(m_instance);
    final String placeholder = nativeGetPlaceholder(m_instance);
    final int btn = convertAcceptButton(nativeGetAcceptButton(m_instance));
    // Narrowed to int; configureEdit() treats 0 as no length limit.
    final int maxLen = (int)nativeGetMaxLength(m_instance);

    m_activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        try
        {
          m_dialog = new AsyncDialog(context);
          m_dialog.configureEdit(btn, placeholder, text, maxLen);
          m_dialog.show();
        } catch (Exception e)
        {
          Log.e(TAG, "show failed: " + e.toString());
        }
      }
    });
  }

  public native long  nativeGetMaxLength(long instance);
  public native long  nativeGetAcceptButton(long instance);
  public native String nativeGetText(long instance);
  public native String nativeGetPlaceholder(long instance);
  public native void   nativeOnAccepted(long instance, String text);
  public native void   nativeOnClosed(long instance);
  public native void   nativeRelease(long instance);

  /**
   * Maps the native accept-button code: 0 to done, 1 to send, 2 to none, and anything else to
   * unspecified. Only done and send make the editor listener accept the text.
   */
  public static int convertAcceptButton(final long btn)
  {
    if (btn == 0)
      return EditorInfo.IME_ACTION_DONE;
    if (btn == 1)
      return EditorInfo.IME_ACTION_SEND;
    if (btn == 2)
      return EditorInfo.IME_ACTION_NONE;

    return EditorInfo.IME_ACTION_UNSPECIFIED;
  }

};
