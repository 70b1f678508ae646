// Stand-in for the Facebook SDK (served only as an AAR): an error reported by the SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * This is the only constructor here, whereas the SDK's exception also takes a cause or format
     * arguments.
     */
    public FacebookException(String message) {
        super(message);
    }
}
