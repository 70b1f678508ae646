/*
 * Verifies that network diagnostics emit connection-event log lines only for POST requests made
 * while the diagnostics are active. Each request is started, then process() is polled until the
 * engine has seen the expected total of releaseHandler calls. The events are the lines logged
 * under the net tag that start with "*** ".
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.Engine;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnosticsTest {
    private static List<String> events() {
        return ShadowLog.getLogsForTag("net").stream().map(l -> l.msg).filter(m -> m.startsWith("*** ")).toList();
    }

    /**
     * releases is passed to the request and is also the running total of releaseHandler calls
     * expected since Engine.reset, so the successive runs pass 1, 2 and 3. The loop gives up after
     * ten seconds, and the assertion then reports the shortfall.
     */
    private static void run(NetworkDiagnostics net, boolean post, String url, int releases) throws Exception {
        assertTrue((post ? net.httpPOST(url, releases, new byte[]{1, 2}) : net.httpGET(url, releases)).start());
        long end = System.currentTimeMillis() + 10000;
        while (Engine.calls("releaseHandler").size() < releases && System.currentTimeMillis() < end) {
            net.process();
            Thread.sleep(5);
        }
        assertEquals(releases, Engine.calls("releaseHandler").size());
    }

    @Test
    public void logsConnectionEventsOnlyOfItsPostsWhileActive() throws Exception {
        Engine.reset(); // the engine log outlives a test; Robolectric resets no custom shadow
        MockWebServer server = new MockWebServer();
        server.start();
        // Each response closes its connection, so every request must open a new one and the third
        // request can produce a connectStart event.
        for (int i = 0; i < 3; i++)
            server.enqueue(new MockResponse().setBody("ok").addHeader("Connection", "close"));
        String url = server.url("/diag").toString();
        NetworkDiagnostics net = new NetworkDiagnostics();
        try {
            run(net, true, url, 1);
            // The diagnostics are not active yet, so even a POST logs nothing.
            assertEquals(List.of(), events());
            net.setActive(true);
            run(net, false, url, 2);
            // Active, but a GET, so it still logs nothing.
            assertEquals(List.of(), events());
            run(net, true, url, 3);
            assertTrue(events().toString(), events().stream().anyMatch(m -> m.startsWith("*** connectStart")));
            assertEquals(3, server.getRequestCount());
        } finally {
            net.release();
            server.shutdown();
        }
    }
}
