/*
 * Java side of one native request: it keeps the URL, an error text and a native handler, and each
 * report method forwards to a static native call with that handler.
 */
package com.DRATATIA.net;

import java.util.ArrayList;
import java.util.List;

public class NetworkRequest {
    private String m_error = null;
    public String m_url;
    /**
     * Set to 0 by release(); any report made after that passes 0.
     */
    private long m_handler;

    public NetworkRequest(String url, long handler) {
        m_url = url;
        m_handler = handler;
    }

    public class Header {
        public String key;
        public String value;

        public Header(String k, String v) {
            key = k;
            value = v;
        }
    }

    /**
     * Filled by the base setHeader(); RequestBase overrides setHeader and does not add to it.
     */
    public List<Header>   m_headers = new ArrayList<Header>();

    /**
     * The base class cannot send; subclasses override start().
     */
    public boolean start()  {
        return false;
    }

    public String getError() {
        return m_error;
    }

    public void setError(String err) {
        m_error = err;
    }

    /**
     * Prefixes the stage name, e.g. "failure " followed by the exception's toString().
     */
    public void setError(String name, Exception e) {
        m_error = name + " " + e.toString();
    }

    public void setHeader(String header, String value) {
        m_headers.add(new Header(header, value));
    }

    public void release() {
        releaseHandler(m_handler);
        m_handler = 0;
    }

    /**
     * Falls back to "unknown" when no error was recorded.
     */
    public void reportError() {
        String error = getError();
        if (error == null)
            error = "unknown";

        reportError(m_handler, error);
    }
    public void reportCompleted() {
        reportCompleted(m_handler);
    }
    public void reportResponse(int code) {
        reportResponse(m_handler, code);
    }
    public void reportHeader(String header, String value) {
        reportHeader(m_handler, header, value);
    }
    public void reportData(final byte[] data, int size) {
        reportData(m_handler, data, size);
    }

    public void reportDownloadProgress(int current) { reportProgress(m_handler, current);}

    private static native void reportError(long handler, String error);
    private static native void reportCompleted(long handler);
    private static native void reportResponse(long handler, int code);
    private static native void reportHeader(long handler, String header, String value);
    private static native void reportData(long handler, byte[] data, int size);
    private static native void reportProgress(long handler, int current);
    private static native void releaseHandler(long handler);


}
