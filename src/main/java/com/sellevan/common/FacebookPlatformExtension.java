/*
 * Bridges a native game layer to the Facebook SDK for login, profile and friend queries, game
 * invites, link sharing and deferred app links. process maps each command id to a method and
 * returns its immediate status string; operations that finish later return "pending" and deliver
 * their outcome through nativeResponse under the same command name. onActivityCreated must run
 * first: it sets the activity, initializes the SDK and creates the CallbackManager that the login
 * callback, both dialogs and onActivityResult use. The dialogs and the profile tracker belong to
 * one activity: they are reset when an activity is created and released by dispose when it is
 * destroyed.
 */
package com.sellevan.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.DRATATIA.Log;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlatformExtension extends PlatformExtension {
    private static final String TAG = "FBApi";
    /**
     * Passed to sdkInitialize as the SDK's callback request code offset.
     */
    private static final int SDK_REQUEST_CODE_OFFSETS = 64206;

    /**
     * Set by onActivityCreated; login, the invite and share dialogs and the app link fetch all run
     * against it.
     */
    private Activity m_activity;
    /**
     * Makes dispose act only once until onActivityCreated clears it for the next activity.
     */
    private boolean m_disposed = false;

    /**
     * Recreated in each onActivityCreated; onActivityResult feeds it results, and it routes them
     * to the login, invite and share callbacks registered on it.
     */
    private CallbackManager callbackManager;

    // Shared
    //--------------------------------------------------------------------

    /// native callbacks
    static private void onFetchAppLinkResult(String result) {
        // Each helper sends its result string to the native side, tagged with the command id that
        // started the request.
        nativeResponse("FBFetchAppLink", result);
    }

    static private void onGetFriendsResult(String result) {
        nativeResponse("FBGetFriends", result);
    }

    static private void onLoginResult(String result) {
        nativeResponse("FBLogin", result);
    }

    //--------------------------------------------------------------------

    private void setAvatar(JSONObject user, JSONObject friendData) {
        // Copies picture.data.url of a friend entry into user as "avatar"; if any level is
        // missing, the user keeps only id and name.
        try {
            String avatarURL = friendData.getJSONObject("picture").getJSONObject("data").getString("url");
            user.put("avatar", avatarURL);
        } catch (JSONException ignored) { }
    }


    // stop profile tracking (only once per activity)
    public void dispose() {
        if (m_disposed)
            return;
        m_disposed = true;

        // Stops a tracker still waiting after a login, so that login no longer reports "success"
        // once the activity is gone.
        if (m_profileTracker != null) {
            m_profileTracker.stopTracking();
            m_profileTracker = null;
        }
    }

    // fetch deferred App Link data
    public void fetchAppLink() {
        Log.i(TAG, "fetchAppLink");
        try {
            // Asynchronous: the handler runs later with the SDK's result, so this method returns
            // before any link arrives.
            AppLinkData.fetchDeferredAppLinkData(m_activity,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            // With no deferred link, or a link without a target URI, nothing is
                            // sent to the native side; only a found URI is reported, as its string
                            // form.
                            if (appLinkData == null)
                                return;

                            Uri uri = appLinkData.getTargetUri();

                            if (uri != null) {
                                Log.i(TAG, "onDeferredAppLinkDataFetched: " + appLinkData.toString());
                                onFetchAppLinkResult(uri.toString());
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Log.e(TAG, "fetchAppLink failed: " + e.toString());
        }
    }

    public String getFriends() {
        // Without a current token no request is made and "failed" is returned at once instead of
        // "pending".
        if (AccessToken.getCurrentAccessToken() == null) {
            Log.d("FB","getFriends failed");
            return "failed";
        }
        Log.d("FB", "getFriends start");

        try {
            Bundle parameters = new Bundle();
            // Asks for id, name and a 128x128 picture for each friend, which the callback reshapes
            // into flat records.
            parameters.putString("fields", "id, name, picture.width(128).height(128)");

            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/friends",
                    parameters,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            // The final answer goes through onGetFriendsResult: a JSON array of
                            // id, name and avatar records on success, or "failed" on a response
                            // error or a body without a data array.
                            if (response.getError() == null) {
                                try {
                                    JSONObject data = response.getJSONObject();
                                    JSONArray dataout = new JSONArray();
                                    JSONArray datain = data.getJSONArray("data");
                                    for (int i = 0; i < datain.length(); i++) {
                                        // A friend missing id or name is dropped on its own; for
                                        // example, three entries where the second has no name give
                                        // a two-element array.
                                        try {
                                            JSONObject user = new JSONObject();
                                            user.put("id", datain.getJSONObject(i).getString("id"));
                                            user.put("name", datain.getJSONObject(i).getString("name"));
                                            setAvatar(user, datain.getJSONObject(i));
                                            dataout.put(user);
                                        } catch (JSONException ignored) { }
                                    }
                                    Log.d("FB", "getFriends result: " + dataout.toString());
                                    onGetFriendsResult(dataout.toString());
                                } catch (JSONException ignored) {
                                    onGetFriendsResult("failed");
                                }
                            }
                            else {
                                onGetFriendsResult("failed");
                            }
                        }
                    }
            ).executeAsync();
        } catch (Exception e) {
            Log.e(TAG, "getFriends error: " + e.toString());
            return "failed";
        }
        // The request is queued; the friend list arrives later through onGetFriendsResult.
        return "pending";
    }

    public String getPlayer() {
        // Synchronous: it needs both a token and the SDK's current profile, otherwise "failed";
        // the result is a JSON object string.
        if (AccessToken.getCurrentAccessToken() == null)
            return "failed";

        Profile profile  = Profile.getCurrentProfile();
        if (profile == null)
            return "failed";

        try {
            JSONObject user = new JSONObject();
            user.put("id", profile.getId());
            user.put("name", profile.getName());
            // The avatar is the profile picture URI for 128 by 128 pixels, the same size
            // getFriends requests.
            user.put("avatar", profile.getProfilePictureUri(128, 128).toString());
            return user.toString();
        } catch (JSONException e) {
            return "failed";
        }
    }

    /**
     * Created lazily by inviteFriends and cleared in onActivityCreated, so it binds to the current
     * activity.
     */
    private GameRequestDialog requestDialog;

    /// invite elements

    public void inviteFriends(String jsonData) {
        try {
            Log.i(TAG, "inviteFriends");

            // jsonData must hold "message" and "title"; bad JSON or a missing key throws, the
            // catch below only logs it, and process still returns "success".
            JSONObject data = new JSONObject(jsonData);

            // The dialog and its callback are created once per activity and reused, so the
            // callback is registered only one time.
            if (requestDialog == null) {
                Log.i(TAG, "create requestDialog");

                requestDialog = new GameRequestDialog(m_activity);
                requestDialog.registerCallback(
                        callbackManager,
                        new FacebookCallback<GameRequestDialog.Result>() {
                            // Invite outcomes are only logged; nothing is sent to the native side.
                            public void onSuccess(GameRequestDialog.Result result) {
                                Log.i(TAG, "invite success: " + result.getRequestId());
                            }

                            public void onCancel() {
                                Log.i(TAG, "invite cancel");
                            }

                            public void onError(FacebookException error) {
                                Log.e(TAG, "invite error: " + error.toString());
                            }
                        });
            }

            // The filter limits recipients to friends who do not use the app yet.
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(data.getString("message"))
                    .setTitle(data.getString("title"))
                    .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                    .build();
            requestDialog.show(content);
        } catch (Exception e) {
            Log.e(TAG, "inviteFriends failed: " + e.toString());
        }
    }

    /// Login elements
    private ProfileTracker    m_profileTracker;

    /**
     * Returns "success" at once if a token exists; otherwise only loginType "force_ui" opens the
     * login UI and returns "pending", and any other value returns "failed". A null loginType
     * throws inside the try and also gives "failed". The UI result arrives later through the
     * LoginManager callback set up in onActivityCreated.
     */
    public String logIn(String loginType) {
        try {
            if (AccessToken.getCurrentAccessToken() != null) {
                Log.i(TAG, "logIn success");
                return "success";
            }
            if (!loginType.equals("force_ui")) {
                Log.i(TAG, "logIn failed " + loginType);
                return "failed";
            }

            Log.i(TAG, "logIn start");
            // Requests read access to the public profile and the friend list, which getPlayer and
            // getFriends depend on.
            LoginManager.getInstance().logInWithReadPermissions(
                    m_activity,
                    Arrays.asList("public_profile", "user_friends")
            );
        } catch (Exception e) {
            Log.e(TAG, "logIn error: " + e.toString());
            Log.i(TAG, "logIn failed " + loginType);
            return "failed";
        }

        return "pending";
    }

    public void logOut() {
        try {
            // Clears the SDK's login state; process reports "success" even when this throws.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Log.e(TAG, "logOut error: " + e.toString());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedState) {
        m_activity = activity;
        // A new activity: the dialogs are made again on it and its CallbackManager, and its destroy
        // stops the profile tracker again.
        requestDialog = null;
        shareDialog = null;
        m_disposed = false;
        try {
            // The SDK is initialized only if it is not already, so later activities skip this
            // step.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(m_activity.getApplicationContext(), SDK_REQUEST_CODE_OFFSETS);
            }

            // A fresh CallbackManager for each activity; the login, invite and share callbacks all
            // register on it.
            callbackManager = CallbackManager.Factory.create();
            // Registered on the LoginManager singleton each time an activity is created, paired
            // with that activity's callbackManager.
            LoginManager.getInstance().registerCallback(
                    callbackManager,
                    new FacebookCallback<LoginResult>() {
                        public void onSuccess(LoginResult result) {
                            Log.d(TAG, "CB::onSuccess");

                            // A tracker from an earlier login is stopped first, so only one can
                            // report.
                            if (m_profileTracker != null) {
                                m_profileTracker.stopTracking();
                                m_profileTracker = null;
                            }

                            Profile profile = Profile.getCurrentProfile();
                            // The profile may not be loaded yet right after login. Then "pending"
                            // is sent, and the tracker sends "success" on the next profile change
                            // and stops itself, so it reports only once.
                            if (profile == null) {
                                onLoginResult("pending");
                                m_profileTracker = new ProfileTracker() {
                                    @Override
                                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                        m_profileTracker.stopTracking();
                                        m_profileTracker = null;
                                        onLoginResult("success");
                                    }
                                };
                            }
                            else {
                                onLoginResult("success");
                            }
                        }

                        // Cancel and error send "cancel" and "failed", which complete the
                        // "pending" that logIn returned.
                        public void onCancel() {
                            Log.d(TAG, "CB::onCancel");
                            onLoginResult("cancel");
                        }

                        public void onError(FacebookException exception) {
                            Log.e(TAG, "CB::onError");
                            onLoginResult("failed");
                        }
                    }
            );

        } catch (Exception e) {
            Log.e(TAG, "construct error: " + e.toString());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity triggers dispose, whichever activity is passed.
        dispose();
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returns whether the CallbackManager handled the request code; callbackManager must
        // already exist, so onActivityCreated has to have run.
        Log.i(TAG, "onActivityResult : " + requestCode + "/" + resultCode);
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns "success", "failed" or "pending" depending on the command, a JSON string for
     * FBGetPlayer, or null for any command id not listed here. Invite and share always return
     * "success" because their failures are only logged.
     */
    @Override
    public String process(Activity activity, String commandID, String parameterJSON) {
        if (commandID.equals("FBLogin")) {
            Log.i(TAG, "FBLogin: " + (parameterJSON != null ? parameterJSON : "nil"));
            return logIn(parameterJSON);
        }
        else
        if (commandID.equals("FBLogout")) {
            logOut();
            return "success";
        }
        else
        if (commandID.equals("FBGetPlayer")) {
            return getPlayer();
        }
        else
        if (commandID.equals("FBGetFriends")) {
            return getFriends();
        }
        else
        if (commandID.equals("FBInviteFriends")) {
            inviteFriends(parameterJSON);
            return "success";
        }
        else
        if (commandID.equals("FBShareURL")) {
            shareLink(parameterJSON);
            return "success";
        }
        else
        if (commandID.equals("FBFetchAppLink")) {
            // The link, if there is one, arrives later through onFetchAppLinkResult.
            fetchAppLink();
            return "pending";
        }
        return null;
    }

    /**
     * Made on the first shareLink call and reset in onActivityCreated.
     */
    public ShareDialog shareDialog;

    /** share elements */
    public void shareLink(String url) {
        try {
            // Created once per activity and reused, like the invite dialog.
            if (shareDialog == null) {
                Log.i(TAG, "create shareDialog");

                shareDialog = new ShareDialog(m_activity);
                // Registered on the current callbackManager so onActivityResult reaches it; the
                // outcomes are only logged.
                shareDialog.registerCallback(
                        callbackManager,
                        new FacebookCallback<Sharer.Result>() {
                            public void onSuccess(Sharer.Result result) {
                                Log.i(TAG, "share success: " + result);
                            }

                            public void onCancel() {
                                Log.i(TAG, "share cancel");
                            }

                            public void onError(FacebookException error) {
                                Log.e(TAG, "share error: " + error.toString());
                            }
                        });
            }

            // url is used as given through Uri.parse; a null or bad value throws inside the try
            // and is only logged.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();

            shareDialog.show(content);
        } catch (Exception e) {
            Log.e(TAG, "shareLink failed: " + e.toString());
        }
    }

}
