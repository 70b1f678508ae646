// Stand-in for the Facebook SDK (served only as an AAR): login through the SDK's activity, answered via CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * logInWithReadPermissions starts the SDK's activity for a result (request code: the SDK's offset plus
 * CallbackManager.LOGIN_REQUEST). The run answers as the user through that result (simulateUserLogsIn,
 * simulateLoginError, or RESULT_CANCELED). On success the token of that user becomes current and the SDK starts
 * fetching the profile, which becomes current when the run calls simulateProfileFetched.
 */
public class LoginManager {
    public static final String FACEBOOK_ACTIVITY = "com.facebook.FacebookActivity";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_USER_NAME = "user_name";
    private static final String EXTRA_TOKEN = "access_token";
    private static final String EXTRA_ERROR = "error_message";

    private static LoginManager s_instance;

    private Profile m_profileBeingFetched;

    public static synchronized LoginManager getInstance() {
        if (s_instance == null)
            s_instance = new LoginManager();
        return s_instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(FacebookSdk.getCallbackRequestCodeOffset() + CallbackManager.LOGIN_REQUEST,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    /**
     * Permissions are not checked here, unlike the SDK, which throws a FacebookException when a
     * publish permission is asked for in a read login.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized())
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        ArrayList<String> asked = new ArrayList<>(permissions);
        Intent intent = new Intent().setClassName(activity, FACEBOOK_ACTIVITY)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, asked);
        activity.startActivityForResult(intent,
                FacebookSdk.getCallbackRequestCodeOffset() + CallbackManager.LOGIN_REQUEST);
    }

    public void logOut() {
        synchronized (this) {
            m_profileBeingFetched = null;
        }
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String error = data == null ? "The login activity returned no data." : data.getStringExtra(EXTRA_ERROR);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (error == null && (resultCode != Activity.RESULT_OK || userId == null || token == null))
            error = "Unexpected login result " + resultCode + ".";
        if (error != null) {
            callback.onError(new FacebookException(error));
            return true;
        }
        AccessToken accessToken;
        synchronized (this) {
            // The token lists no permissions here, whereas in the SDK it carries those the user
            // granted.
            accessToken = new AccessToken(token, userId, Collections.emptyList());
            m_profileBeingFetched = new Profile(userId, data.getStringExtra(EXTRA_USER_NAME));
        }
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult());
        return true;
    }

    // Service side: what the user and the login service do, played by a run or test.
    //--------------------------------------------------------------------

    /** User side: the user logs in as this user and grants what was asked; deliver with RESULT_OK. */
    public static Intent simulateUserLogsIn(String userId, String name, String token) {
        return new Intent().putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_USER_NAME, name).putExtra(EXTRA_TOKEN, token);
    }

    /** Service side: the login fails with this message; deliver with RESULT_OK. (For a cancel, deliver RESULT_CANCELED.) */
    public static Intent simulateLoginError(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }

    /** Service side: the profile fetch started by the last login completes; its profile becomes current. */
    public static void simulateProfileFetched() {
        LoginManager manager = getInstance();
        Profile profile;
        synchronized (manager) {
            profile = manager.m_profileBeingFetched;
            manager.m_profileBeingFetched = null;
        }
        if (profile == null)
            throw new IllegalStateException("no profile is being fetched");
        Profile.setCurrentProfile(profile);
    }

    /** Tests: drop the singleton, so the next getInstance starts from nothing. */
    public static synchronized void resetForTests() {
        s_instance = null;
    }
}
