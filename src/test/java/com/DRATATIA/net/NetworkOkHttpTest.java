/*
 * Tests NetworkOkHttp against a local MockWebServer, with a fake engine that records every native
 * call. Each test starts a request, then plays the engine's part by polling process() until the
 * expected releaseHandler calls arrive. It then checks the reports: response code, headers, data
 * chunks capped at 128 KiB, download progress steps, posted bodies including one read from an
 * engine stream, errors, timeouts, and cancellation by release().
 */
package com.DRATATIA.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.Engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkOkHttpTest {
    private final MockWebServer server = new MockWebServer();
    private final NetworkOkHttp net = new NetworkOkHttp();

    @Before
    public void setUp() throws Exception {
        Engine.reset(); // the engine log outlives a test; Robolectric resets no custom shadow
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        net.release();
        server.shutdown();
    }

    static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeded with the size, so a given size always gives the same bytes and a failure
        // reproduces.
        new Random(size).nextBytes(data);
        return data;
    }

    /** The engine's loop: process() until count calls of that name have arrived. */
    static List<Engine.Call> await(NetworkBase net, String name, int count) throws Exception {
        // Capped at 10 s. On timeout the assertEquals below fails with the count reached instead
        // of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (Engine.calls(name).size() < count && System.currentTimeMillis() < end) {
            net.process();
            // A short sleep keeps the polling from spinning while the network threads work.
            Thread.sleep(5);
        }
        assertEquals(count, Engine.calls(name).size());
        return Engine.calls(name);
    }

    static byte[] data(long handler) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Joins every reportData chunk for this handler in arrival order, so a body split into
        // chunks compares whole.
        for (Engine.Call c : Engine.calls("reportData"))
            if (c.args[0].equals(handler))
                out.writeBytes((byte[]) c.args[1]);
        return out.toByteArray();
    }

    @Test
    public void getReportsCodeAndHeadersInOrderThenDataInChunks() throws Exception {
        // 300 KiB is more than two 128 KiB chunks, so at least three reportData calls are
        // expected.
        byte[] body = bytes(300 * 1024);
        server.enqueue(new MockResponse().setResponseCode(201).addHeader("X-A", "1").addHeader("X-A", "2")
                .setBody(new Buffer().write(body)));
        assertTrue(net.httpGET(server.url("/get").toString(), 5).start());
        await(net, "releaseHandler", 1);

        // distinct keeps the first appearance of each name, so this checks the phase order:
        // response, headers, data, completion, release.
        List<String> names = Engine.log().stream().map(c -> c.name).distinct().toList();
        assertEquals(List.of("reportResponse", "reportHeader", "reportData", "reportCompleted", "releaseHandler"), names);
        assertEquals("[5, 201]", List.of(Engine.calls("reportResponse").get(0).args).toString());
        List<String> headers = Engine.calls("reportHeader").stream().map(c -> c.args[1] + ":" + c.args[2]).toList();
        // Repeated headers arrive as separate reports in server order. Only the first two are
        // checked, since the server adds headers of its own.
        assertEquals(List.of("X-A:1", "X-A:2"), headers.subList(0, 2));
        assertTrue(Engine.calls("reportData").size() >= 3);
        for (Engine.Call c : Engine.calls("reportData"))
            assertTrue(((byte[]) c.args[1]).length <= 128 * 1024);
        assertArrayEquals(body, data(5));
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void postsBytesAndTheEnginesStream() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setBody("streamed"));
        byte[] body = bytes(1000);
        assertTrue(net.httpPOST(server.url("/post").toString(), 6, body).start());
        await(net, "releaseHandler", 1);
        assertArrayEquals(body, server.takeRequest().getBody().readByteArray());
        assertEquals("ok", new String(data(6)));

        byte[] stream = bytes(300 * 1024);
        // Handle 9 is the engine's upload stream. The client reads it through readFromStream and
        // must close it exactly once.
        Engine.setStream(9, stream);
        assertTrue(net.httpPOSTStream(server.url("/stream").toString(), 7, 9).start());
        await(net, "releaseHandler", 2);
        assertArrayEquals(stream, server.takeRequest().getBody().readByteArray());
        assertEquals(1, Engine.calls("closeStream").size());
        assertEquals(9L, Engine.calls("closeStream").get(0).args[0]);
        assertEquals("streamed", new String(data(7)));
        // Index 1 is the second completion, which belongs to the streamed post, handler 7.
        assertEquals(List.of(7L), Engine.calls("reportCompleted").subList(1, 2).stream().map(c -> c.args[0]).toList());
    }

    @Test
    public void downloadWritesTheFileAndReportsProgressInSteps() throws Exception {
        // 300 KiB plus 7 bytes gives two full 128 KiB steps and a last step of 44 KiB plus 7
        // bytes.
        byte[] body = bytes(300 * 1024 + 7);
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        // The parent directories do not exist yet, so the download has to create them.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/sub/file.bin");
        assertTrue(net.httpDownloadFile(server.url("/file").toString(), 8, file.getPath()).start());
        await(net, "releaseHandler", 1);

        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        List<Engine.Call> progress = Engine.calls("reportProgress");
        int sum = 0;
        for (int i = 0; i < progress.size(); i++) {
            int step = (Integer) progress.get(i).args[1];
            // Every step except the last is at least 128 KiB, and the steps must add up to the
            // file size.
            assertTrue(i == progress.size() - 1 || step >= 128 * 1024);
            sum += step;
        }
        assertEquals(body.length, sum);
        assertTrue(progress.size() >= 2);
        assertEquals(1, Engine.calls("reportCompleted").size());
        // A download goes to the file, so no body data reaches the engine.
        assertEquals(0, Engine.calls("reportData").size());
    }

    @Test
    public void failuresTimeoutsAndRelease() throws Exception {
        // connection refused
        MockWebServer closed = new MockWebServer();
        closed.start();
        String url = closed.url("/").toString();
        closed.shutdown();
        assertTrue(net.httpGET(url, 10).start());
        await(net, "releaseHandler", 1);
        assertEquals(10L, Engine.calls("reportError").get(0).args[0]);
        // The error text begins with "failure " followed by the exception's class name.
        assertTrue(((String) Engine.calls("reportError").get(0).args[1]).startsWith("failure java.net."));

        // transfer timeout in seconds
        net.m_transfer_timeout = 1;
        // Headers come after 3 s against a 1 s timeout, so the call fails well inside the 2.8 s
        // bound checked below.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(3, TimeUnit.SECONDS));
        long start = System.currentTimeMillis();
        assertTrue(net.httpGET(server.url("/slow").toString(), 11).start());
        await(net, "releaseHandler", 2);
        assertTrue(System.currentTimeMillis() - start < 2800);
        assertTrue(((String) Engine.calls("reportError").get(1).args[1]).contains("SocketTimeoutException"));
        // Reset so later requests keep the client's default timeouts.
        net.m_transfer_timeout = 0;

        // release(): the running call is cancelled and its pending response is not delivered
        Semaphore queued = new Semaphore(0);
        NetworkOkHttp spied = spied(queued);
        server.enqueue(new MockResponse().setBody("never").setBodyDelay(5, TimeUnit.SECONDS));
        assertTrue(spied.httpGET(server.url("/cancel").toString(), 12).start());
        // Waits for the call's first queued event, so the request is under way before release.
        assertTrue(queued.tryAcquire(5, TimeUnit.SECONDS));
        spied.release();
        awaitNoRunningCall(spied);
        // process() after release delivers no response for the cancelled call, only its handler
        // release.
        spied.process();
        // get(2) is the third release overall, after the refused and the timed-out requests.
        assertEquals(12L, Engine.calls("releaseHandler").get(2).args[0]);
        assertTrue(Engine.calls("reportResponse").isEmpty());

        // release() while a streamed body waits for the engine's data: the stream is closed and the
        // call ends
        Semaphore read = new Semaphore(0);
        NetworkOkHttp streaming = spied(read);
        server.enqueue(new MockResponse());
        Engine.setStream(14, bytes(10));
        assertTrue(streaming.httpPOSTStream(server.url("/stream").toString(), 13, 14).start());
        assertTrue(read.tryAcquire(5, TimeUnit.SECONDS));
        streaming.release();
        awaitNoRunningCall(streaming);
        // Only handle 14 was closed here, and only once, even though release cut the upload short.
        assertEquals(List.of(14L), Engine.calls("closeStream").stream().map(c -> c.args[0]).toList());
        List<Engine.Call> released = Engine.calls("releaseHandler");
        assertEquals(13L, released.get(released.size() - 1).args[0]);
    }

    /** Counts each event it queues. */
    private static NetworkOkHttp spied(Semaphore queued) {
        // An anonymous subclass lets the test see each queued event while the normal reporting
        // still runs.
        return new NetworkOkHttp() {
            @Override
            public void reportEvent(ReportEvent e) {
                super.reportEvent(e);
                queued.release();
            }
        };
    }

    private static void awaitNoRunningCall(NetworkOkHttp net) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        // Polls the dispatcher for up to 3 s until no call is running, that is, until the
        // cancelled call has really ended.
        while (net.m_client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end)
            Thread.sleep(5);
        assertEquals(0, net.m_client.dispatcher().runningCallsCount());
    }
}
