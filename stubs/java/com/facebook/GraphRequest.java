// Stand-in for the Facebook SDK (served only as an AAR): a Graph API call, answered from what the run put in the graph.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers GET /me/friends, with a token, from the friends the run set ({"data":[{id,name,picture:{data:{url}}}]},
 * only the fields asked for); anything else, or a request made while the run has set an error, fails. The callback
 * runs later, posted to the main looper.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final class Friend {
        final String id;
        final String name;
        final String pictureUrl;

        Friend(String id, String name, String pictureUrl) {
            this.id = id;
            this.name = name;
            this.pictureUrl = pictureUrl;
        }
    }

    private static final List<Friend> s_friends = new ArrayList<>();
    private static String s_error;

    private final AccessToken m_accessToken;
    private final String m_graphPath;
    private final Bundle m_parameters;
    private final HttpMethod m_httpMethod;
    private final Callback m_callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        m_accessToken = accessToken;
        m_graphPath = graphPath;
        m_parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        m_httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        m_callback = callback;
    }

    /**
     * This returns nothing here, unlike the SDK's executeAsync, which returns the
     * GraphRequestAsyncTask it runs. The answer is worked out at once, on the calling thread, with
     * no network call; only the callback waits for the main looper.
     */
    public void executeAsync() {
        GraphResponse response = answer();
        if (m_callback != null)
            new Handler(Looper.getMainLooper()).post(() -> m_callback.onCompleted(response));
    }

    private GraphResponse answer() {
        synchronized (GraphRequest.class) {
            if (s_error != null)
                return new GraphResponse(null, new FacebookException(s_error));
            if (m_accessToken == null)
                return new GraphResponse(null, new FacebookException(
                        "An active access token must be used to query information about the current user."));
            String path = m_graphPath == null ? "" : m_graphPath.replaceAll("^/+", "");
            if (m_httpMethod != HttpMethod.GET || !path.equals("me/friends"))
                return new GraphResponse(null, new FacebookException("Unknown path components: /" + path));
            try {
                Set<String> fields = fieldNames(m_parameters.getString("fields"));
                JSONArray data = new JSONArray();
                for (Friend f : s_friends) {
                    JSONObject user = new JSONObject();
                    if (fields.contains("id"))
                        user.put("id", f.id);
                    if (fields.contains("name"))
                        user.put("name", f.name);
                    if (fields.contains("picture") && f.pictureUrl != null)
                        user.put("picture", new JSONObject().put("data", new JSONObject().put("url", f.pictureUrl)));
                    data.put(user);
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            } catch (JSONException e) {
                return new GraphResponse(null, new FacebookException(e.toString()));
            }
        }
    }

    /** The top-level names of a fields list such as "id, name, picture.width(128).height(128)"; id and name if none. */
    private static Set<String> fieldNames(String fields) {
        Set<String> names = new LinkedHashSet<>();
        if (fields == null || fields.trim().isEmpty()) {
            names.add("id");
            names.add("name");
            return names;
        }
        int depth = 0;
        StringBuilder current = new StringBuilder();
        for (char c : (fields + ",").toCharArray()) {
            if (c == '(' || c == '{')
                depth++;
            else if (c == ')' || c == '}')
                depth--;
            if (c == ',' && depth == 0) {
                String name = current.toString().trim().split("[.({]", 2)[0].trim();
                if (!name.isEmpty())
                    names.add(name);
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        return names;
    }

    // Service side: what the Graph API knows, played by a run or test.
    //--------------------------------------------------------------------

    /** Service side: the user has this friend (who uses the app); pictureUrl null for a friend with no picture. */
    public static synchronized void simulateFriend(String id, String name, String pictureUrl) {
        s_friends.add(new Friend(id, name, pictureUrl));
    }

    /** Service side: every request fails with this message from now on; null to stop failing. */
    public static synchronized void simulateError(String message) {
        s_error = message;
    }

    /** Tests: no friends, no error. */
    public static synchronized void resetForTests() {
        s_friends.clear();
        s_error = null;
    }
}
