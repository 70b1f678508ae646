// Stand-in for the Facebook SDK (served only as an AAR): the game request (invite) dialog; records what it shows.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * show starts the SDK's activity for a result (request code: the SDK's offset plus
 * CallbackManager.GAME_REQUEST_REQUEST). The run answers as the user through that result (e.g. RESULT_CANCELED).
 */
public class GameRequestDialog {
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_FILTERS = "filters";
    private static final String EXTRA_REQUEST_ID = "request_id";
    private static final String EXTRA_ERROR = "error_message";

    /**
     * Only the request id is held here, unlike the SDK's result, which also lists the recipients.
     */
    public static final class Result {
        private final String m_requestId;

        Result(String requestId) {
            m_requestId = requestId;
        }

        public String getRequestId() {
            return m_requestId;
        }
    }

    private static final List<GameRequestContent> s_shown = new ArrayList<>();

    private final Activity m_activity;

    public GameRequestDialog(Activity activity) {
        m_activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerHandler(
                FacebookSdk.getCallbackRequestCodeOffset() + CallbackManager.GAME_REQUEST_REQUEST,
                (resultCode, data) -> onResult(resultCode, data, callback));
    }

    public void show(GameRequestContent content) {
        synchronized (s_shown) {
            s_shown.add(content);
        }
        Intent intent = new Intent().setClassName(m_activity, LoginManager.FACEBOOK_ACTIVITY)
                .putExtra(EXTRA_MESSAGE, content.getMessage())
                .putExtra(EXTRA_TITLE, content.getTitle())
                .putExtra(EXTRA_FILTERS, content.getFilters() == null ? null : content.getFilters().name());
        m_activity.startActivityForResult(intent,
                FacebookSdk.getCallbackRequestCodeOffset() + CallbackManager.GAME_REQUEST_REQUEST);
    }

    /** Cancelled, failed, or sent; a dialog closed without a request id counts as cancelled. */
    private static boolean onResult(int resultCode, Intent data, FacebookCallback<Result> callback) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        String requestId = data == null ? null : data.getStringExtra(EXTRA_REQUEST_ID);
        if (error != null)
            callback.onError(new FacebookException(error));
        else if (resultCode != Activity.RESULT_OK || requestId == null)
            callback.onCancel();
        else
            callback.onSuccess(new Result(requestId));
        return true;
    }

    // Records: what the code sent, for a run or test to read.
    //--------------------------------------------------------------------

    /** Record: the contents shown, in order. */
    public static List<GameRequestContent> recordedShown() {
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
