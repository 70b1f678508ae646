// Stand-in for the Facebook SDK (served only as an AAR): the share dialog; records what it shows.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

/**
 * show starts the SDK's activity for a result (request code: the SDK's offset plus CallbackManager.SHARE_REQUEST).
 * The run answers as the user through that result (e.g. RESULT_CANCELED).
 */
public class ShareDialog {
    private static final String EXTRA_CONTENT_URL = "content_url";
    private static final String EXTRA_POSTED = "posted";
    private static final String EXTRA_POST_ID = "post_id";
    private static final String EXTRA_ERROR = "error_message";

    private static final List<ShareLinkContent> s_shown = new ArrayList<>();

    private final Activity m_activity;

    public ShareDialog(Activity activity) {
        m_activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(FacebookSdk.getCallbackRequestCodeOffset() + CallbackManager.SHARE_REQUEST,
                (resultCode, data) -> onResult(resultCode, data, callback));
    }

    public void show(ShareLinkContent content) {
        synchronized (s_shown) {
            s_shown.add(content);
        }
        Intent intent = new Intent().setClassName(m_activity, LoginManager.FACEBOOK_ACTIVITY)
                .putExtra(EXTRA_CONTENT_URL, String.valueOf(content.getContentUrl()));
        m_activity.startActivityForResult(intent,
                FacebookSdk.getCallbackRequestCodeOffset() + CallbackManager.SHARE_REQUEST);
    }

    /** Cancelled, failed, or posted; a dialog closed without posting counts as cancelled. */
    private static boolean onResult(int resultCode, Intent data, FacebookCallback<Sharer.Result> callback) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        boolean posted = data != null && data.getBooleanExtra(EXTRA_POSTED, false);
        if (error != null)
            callback.onError(new FacebookException(error));
        else if (resultCode != Activity.RESULT_OK || !posted)
            callback.onCancel();
        else
            callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
        return true;
    }

    // Records: what the code sent, for a run or test to read.
    //--------------------------------------------------------------------

    /** Record: the contents shown, in order. */
    public static List<ShareLinkContent> recordedShown() {
        synchronized (s_shown) {
            return new ArrayList<>(s_shown);
        }
    }

    /** Tests: nothing shown. */
    public static void resetForTests() {
        synchronized (s_shown) {
            s_shown.clear();
        }
    }
}
