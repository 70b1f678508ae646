// Stand-in for the AppLovin MAX SDK (served only as an AAR): an error code with its message.
package com.applovin.mediation;

/**
 * A class here; in the AppLovin SDK, MaxError is an interface.
 */
public class MaxError {
    /** The SDK's code for "no ad to serve". */
    public static final int NO_FILL = 204;

    private final int m_code;
    private final String m_message;

    public MaxError(int code, String message) {
        m_code = code;
        m_message = message;
    }

    public String getMessage() { return m_message; }

    @Override
    public String toString() {
        return "MaxError{code=" + m_code + ", message=\"" + m_message + "\"}";
    }
}
