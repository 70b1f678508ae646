// Stand-in for the Facebook SDK (served only as an AAR): the access token of the logged-in user; none until a login.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken s_current;

    private final String m_token;
    private final String m_userId;
    private final Set<String> m_permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        m_token = token;
        m_userId = userId;
        m_permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return s_current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        s_current = token;
    }

    public String getToken() {
        return m_token;
    }

    public String getUserId() {
        return m_userId;
    }

    public Set<String> getPermissions() {
        return m_permissions;
    }
}
