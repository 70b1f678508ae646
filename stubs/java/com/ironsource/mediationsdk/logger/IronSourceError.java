// Stand-in for the IronSource mediation SDK (served only as an AAR): an error code with its message.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    /**
     * No getErrorCode or getErrorMessage in this stub, unlike the SDK's class; only toString shows
     * the code and message.
     */
    private final int m_code;
    private final String m_message;

    public IronSourceError(int errorCode, String errorMessage) {
        m_code = errorCode;
        m_message = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + m_code + ", errorMessage:" + m_message;
    }
}
