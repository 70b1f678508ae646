// Stand-in for the Facebook SDK (served only as an AAR): the access token of the logged-in user; none until a login.
package com.facebook;

import java.util.Collection;

public final class AccessToken {
    private static AccessToken s_current;

    /**
     * Keeps none of its arguments, while the Facebook SDK's token holds them.
     */
    public AccessToken(String token, String userId, Collection<String> permissions) {
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return s_current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        s_current = token;
    }
}
