// Stand-in for Google Play services' ApiException (play-services-base, served only as an AAR): a failed API call
// with its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int m_statusCode;

    /** Service side: the failure that a service answers, with its status code (a CommonStatusCodes value). */
    public ApiException(int statusCode, String statusMessage) {
        // Built from a code and text, not the library's Status.
        super(statusCode + ": " + (statusMessage == null ? "" : statusMessage));
        m_statusCode = statusCode;
    }

    public int getStatusCode() {
        return m_statusCode;
    }
}
