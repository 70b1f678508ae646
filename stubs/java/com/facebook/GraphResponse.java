// Stand-in for the Facebook SDK (served only as an AAR): the answer to a GraphRequest, a JSON body or an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject m_json;
    private final FacebookException m_error;

    GraphResponse(JSONObject json, FacebookException error) {
        m_json = json;
        m_error = error;
    }

    /** The body; null when the request failed. */
    public JSONObject getJSONObject() {
        return m_json;
    }

    /** The error; null when the request succeeded. (The stand-in reports it as a FacebookException.) */
    public FacebookException getError() {
        return m_error;
    }
}
