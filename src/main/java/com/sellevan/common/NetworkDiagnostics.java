/*
 * Adds optional connection tracing to the OkHttp-based network layer. The constructor rebuilds the
 * inherited client with this object as its event-listener factory. While m_active is set, httpPOST
 * wraps requests in POSTDiagnosticsRequest, which tags the underlying OkHttp request; create
 * checks that tag per call and attaches the logging listener only to tagged calls, so DNS, connect
 * and TLS steps of those posts are logged and all other requests get no listener.
 */
package com.sellevan.common;

import com.DRATATIA.Log;
import com.DRATATIA.net.NetworkOkHttp;
import com.DRATATIA.net.NetworkRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;

class NetworkDiagnostics extends NetworkOkHttp implements EventListener.Factory {

    /**
     * One stateless listener is shared by every tagged call; it keeps no per-call data.
     */
    private final EventListener DIAGNOSTICS_LISTENER = new DiagnosticsEventsListener();
    private boolean m_active = false;

    @Override
    public EventListener create(Call call) {
        // tag(Class) returns the object stored under that class, or null for requests not built by
        // POSTDiagnosticsRequest.
        POSTDiagnosticsRequest r = call.request().tag(POSTDiagnosticsRequest.class);
        if (r != null) {
            return DIAGNOSTICS_LISTENER;
        } else {
            return EventListener.NONE;
        }
    }

    public NetworkDiagnostics() {
        // newBuilder keeps the inherited client's settings, so only the listener factory changes.
        m_client = m_client.newBuilder()
                .eventListenerFactory(this)
                .build();
    }

    public class POSTDiagnosticsRequest extends NetworkOkHttp.POSTRequest {
        public POSTDiagnosticsRequest(String url, long handler, byte[] data) {
            super(url, handler, data);
            // Stores the request under its own class as a tag, which create looks up for each
            // call.
            m_request_builder.tag(POSTDiagnosticsRequest.class, this);
        }
    }

    @Override
    public NetworkRequest httpPOST(String url, long handler, byte[] data) {
        // Read when a request is made, so switching it affects only later posts.
        if (m_active) {
            return new POSTDiagnosticsRequest(url, handler, data);
        } else {
            return super.httpPOST(url, handler, data);
        }
    }

    public class DiagnosticsEventsListener extends EventListener {
        /**
         * call is not used; every message goes to the "net" tag with a "*** " prefix.
         */
        private void logEvent(Call call, String message) {
            Log.i("net", "*** " + message);
        }

        @Override
        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
            logEvent(call, "connectFailed " + inetSocketAddress + " " + proxy + " " + protocol + " " + ioe);
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            logEvent(call, "connectStart " + inetSocketAddress + " proxy: " + proxy);
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            logEvent(call, "dnsEnd " + domainName + " -> " + inetAddressList.toString());
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            logEvent(call, "dnsStart " + domainName);
        }

        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            logEvent(call, "secureConnectEnd " + handshake.toString());
        }

        @Override
        public void secureConnectStart(Call call) {
            logEvent(call, "secureConnectStart");
        }
    }
    /**
     * A plain field with no synchronization.
     */
    public void setActive(boolean val) {
        m_active = val;
    }
}
