// Stand-in for Google Play Games Services v2 (play-services-games-v2, served only as an AAR): a sign-in outcome.
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean m_authenticated;

    AuthenticationResult(boolean authenticated) {
        m_authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return m_authenticated;
    }

    @Override
    public String toString() {
        return "AuthenticationResult{authenticated=" + m_authenticated + "}";
    }
}
