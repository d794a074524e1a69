/*
 * Runs HttpClient2's asynchronous GET, synchronous GET and multipart POST against a JDK HttpServer
 * on the loopback address. The handler records each request's method, URI, token header and body
 * in seen. It answers reply plus the path, with 404 for /missing and 200 otherwise. Callbacks push
 * their strings into results, and the tests read both queues through next. Each test gets a new
 * server on a free port, which is stopped afterwards.
 */
package com.cy.browser.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tormetra.publiccode.net.http.HttpClient2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** GET and POST through HttpClient2 against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bounded at 10 entries; add throws IllegalStateException once it is full, far above the few
     * requests each test makes.
     */
    private final BlockingQueue<String> seen = new ArrayBlockingQueue<>(10);
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(10);
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void answer(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The whole request body is read before replying, so multipart parts can be recorded in
        // seen.
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(body);
        }
        seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " token=" + ex.getRequestHeaders().getFirst("token")
                + " " + body.toString(StandardCharsets.UTF_8.name()));
        boolean missing = ex.getRequestURI().getPath().equals("/missing");
        byte[] reply = ("reply " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
        // The declared length is the reply's exact byte count, so the client reads the full body.
        // close ends the exchange.
        ex.sendResponseHeaders(missing ? 404 : 200, reply.length);
        ex.getResponseBody().write(reply);
        ex.close();
    }

    private String next(BlockingQueue<String> queue) throws InterruptedException {
        // poll returns null after 10 seconds, so a missing callback fails the assertion instead of
        // hanging the test.
        String s = queue.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer in time", s != null);
        return s;
    }

    @Test
    public void getDeliversTheBodyAndAnErrorStatusReachesTheFailureCallback() throws Exception {
        // results::add is the success callback, so the body of the 200 reply lands in results.
        HttpClient2.getStringWithCallback(app, base + "/get?a=1", results::add);
        assertEquals("reply /get", next(results));
        assertTrue(next(seen).startsWith("GET /get?a=1 "));

        // For the 404 path, the failure callback receives failure rather than the body. The prefix
        // tells it apart from a success.
        HttpClient2.getStringWithCallbacks(app, base + "/missing", results::add, s -> results.add("failed: " + s));
        assertEquals("failed: failure", next(results));
    }

    @Test
    public void syncGetSendsTheCallersHeaders() throws Exception {
        Map<String, String> headers = Collections.singletonMap("token", "t1");
        // The synchronous call returns the body directly. The token header it sends shows up in
        // the recorded request as token=t1.
        assertEquals("reply /sync", HttpClient2.getStringSync(app, base + "/sync", headers));
        assertTrue(next(seen).startsWith("GET /sync token=t1"));
    }

    @Test
    public void multipartPostSendsTheParts() throws Exception {
        Map<String, RequestBody> parts = new HashMap<>();
        // The part name appears in the multipart body as name="name", followed by its text value1,
        // which the recorded request is checked for.
        parts.put("name", RequestBody.create(MediaType.parse("text/plain"), "value1"));
        HttpClient2.postMultipartWithCallback(app, base + "/post", parts, results::add);
        assertEquals("reply /post", next(results));
        String request = next(seen);
        assertTrue(request, request.startsWith("POST /post ") && request.contains("name=\"name\"")
                && request.contains("value1"));
    }
}
