// Stand-in for the Facebook SDK (served only as an AAR): routes the results of the SDK's activities to their callbacks.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Claims a result only when its request code is at or above the SDK's offset and a login or dialog registered a
 * callback for it; returns false for every other code.
 */
public class CallbackManager {
    /** Request codes are the SDK's offset plus one of these (the stand-in's own numbering). */
    public static final int LOGIN_REQUEST = 0;
    public static final int SHARE_REQUEST = 1;
    public static final int GAME_REQUEST_REQUEST = 2;

    /** Handles the result of one kind of SDK activity; registered by LoginManager and the dialogs. */
    public interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ResultHandler> m_handlers = new HashMap<>();

    /**
     * Private, so Factory.create is the only way to get one; in the Facebook SDK, CallbackManager
     * is an interface whose implementation Factory.create returns.
     */
    private CallbackManager() {
    }

    /** Used by the stand-in's LoginManager and dialogs: results with this request code go to the handler. */
    public synchronized void registerHandler(int requestCode, ResultHandler handler) {
        m_handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode < FacebookSdk.getCallbackRequestCodeOffset())
            return false;
        ResultHandler handler;
        synchronized (this) {
            handler = m_handlers.get(requestCode);
        }
        return handler != null && handler.onActivityResult(resultCode, data);
    }
}
