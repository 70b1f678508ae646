/*
 * Sets the contract a concrete HTTP client fills in. The four request factories each take the
 * engine's handler id, and the two report helpers pass an outcome to the request and then release
 * it, so every finished request is released exactly once through them.
 */
package com.DRATATIA.net;

/**
 * The engine's HTTP layer. The engine creates requests through the http* calls, starts them, and
 * calls process() on its own thread to receive what has arrived.
 */
public abstract class NetworkBase {
    /** Connect timeout in seconds; 0 keeps the client's default. */
    public int m_connect_timeout = 0;
    /** Read and write timeout in seconds; 0 keeps the client's default. */
    public int m_transfer_timeout = 0;

    public abstract NetworkRequest httpGET(String url, long handler);

    public abstract NetworkRequest httpDownloadFile(String url, long handler, String to_file);

    public abstract NetworkRequest httpPOST(String url, long handler, byte[] data);

    public abstract NetworkRequest httpPOSTStream(String url, long handler, long stream);

    public abstract void process();

    /** Subclasses cancel their own work first; the base holds nothing to release. */
    public void release() {
    }

    /**
     * Reports first and releases after, the same order reportCompletedRequest keeps; neither
     * helper touches the request after release.
     */
    public void reportErrorRequest(NetworkRequest request) {
        request.reportError();
        request.release();
    }

    public void reportCompletedRequest(NetworkRequest request) {
        request.reportCompleted();
        request.release();
    }

    /** Reads up to size bytes of the engine's upload stream into buffer; 0 at its end. */
    public static native int readFromStream(long stream, byte[] buffer, int size);

    public static native void closeStream(long stream);
}
