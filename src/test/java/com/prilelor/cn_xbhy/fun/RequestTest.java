package com.prilelor.cn_xbhy.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilelor.cn_xbhy.fun.request.JSONArrayRequest;
import com.prilelor.cn_xbhy.fun.request.JSONObjectRequest;
import com.prilelor.cn_xbhy.fun.request.Request;
import com.prilelor.cn_xbhy.fun.request.StringRequest;
import com.prilelor.cn_xbhy.fun.response.CacheControl;
import com.prilelor.cn_xbhy.fun.response.HttpResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs each kind of request through HttpImpl's workers against a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private HttpServer server;
    private String base;
    /** What the server saw of each request: method, query, X-Token head, Content-Type, body. */
    private final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
    /** Holds every answer to /slow until it is counted down. */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body is read to the end before answering. An empty body gives "", so the
                // logged line ends in a space.
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    body.write(b);
                }
                // The fields are method, raw query, X-Token, Content-Type and body, each separated
                // by one space, and missing ones print as "null". For example, a GET with params
                // and no body gives "GET a=1&b=2&... abc null ".
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                        + " " + exchange.getRequestHeaders().getFirst("X-Token")
                        + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                        + " " + body.toString("UTF-8"));
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/slow")) {
                    try {
                        // Blocks this server thread until a test or stopServer counts down
                        // release.
                        release.await();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                // /missing answers 404, still with the body "hello". /object answers 200 with a
                // JSON object.
                int code = path.equals("/missing") ? 404 : 200;
                String reply = path.equals("/object") ? "{\"name\":\"小白\"}"
                        : path.equals("/array") ? "[1,2,3]" : "hello";
                byte[] data = reply.getBytes("UTF-8");
                // The length is in bytes, so each of the two Chinese characters in the /object
                // reply counts three UTF-8 bytes.
                exchange.sendResponseHeaders(code, data.length);
                OutputStream out = exchange.getResponseBody();
                out.write(data);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Lets any /slow handlers still waiting return before the server stops. Counting down a
        // latch that is already at zero does nothing.
        release.countDown();
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void getSendsParamsAndHeadsAndAnswersOnTheMainThread() throws Exception {
        Recorder<String> recorder = new Recorder<>();
        // The q value holds a space, &, = and #, to check that they are encoded rather than
        // splitting the query.
        new StringRequest(base + "/text").param("a", "1").param("b", "2").param("q", "x y&z=1#").head("X-Token", "abc")
                .response(recorder).execute();

        await(recorder);
        assertEquals(Arrays.asList("start", "response", "finish"), recorder.events);
        assertEquals("hello", recorder.result);
        assertTrue(recorder.allOnMainThread);
        // The query shows form encoding (space as +, & as %26, = as %3D, # as %23) and a trailing
        // & after the last pair. A GET sends no Content-Type and no body.
        assertEquals("GET a=1&b=2&q=x+y%26z%3D1%23& abc null ", seen.poll());
    }

    @Test
    public void postSendsParamsAsAFormBodyAndGoesOutAsPostWithoutParams() throws Exception {
        Recorder<String> recorder = new Recorder<>();
        new StringRequest(base + "/form", Request.Method.POST).param("name", "x y").param("k", "v")
                .response(recorder).execute();
        await(recorder);
        // POST params go into the body, not the query (null), under a form Content-Type. The body
        // also ends with &.
        assertEquals("POST null null application/x-www-form-urlencoded; charset=UTF-8 name=x+y&k=v&", seen.poll());

        Recorder<String> empty = new Recorder<>();
        // With no params, no body and no Content-Type are sent, yet the method is still POST.
        new StringRequest(base + "/form", Request.Method.POST).response(empty).execute();
        await(empty);
        assertEquals("POST null null null ", seen.poll());
        assertEquals(Arrays.asList("start", "response", "finish"), empty.events);
    }

    @Test
    public void jsonRequestsParseTheirBodies() throws Exception {
        Recorder<JSONObject> object = new Recorder<>();
        Recorder<JSONArray> array = new Recorder<>();
        new JSONObjectRequest(base + "/object").response(object).execute();
        // Both requests are in flight together, and each is awaited on its own.
        new JSONArrayRequest(base + "/array").response(array).execute();

        await(object);
        await(array);
        assertEquals("小白", object.result.getString("name"));
        assertEquals(3, array.result.length());
        assertEquals(2, array.result.getInt(1));
    }

    @Test
    public void badStatusClosedPortAndBadJsonReachOnErrorThenOnFinish() throws Exception {
        Recorder<String> missing = new Recorder<>();
        new StringRequest(base + "/missing").response(missing).execute();
        await(missing);
        assertEquals(Arrays.asList("start", "error", "finish"), missing.events);
        // The 404 reaches onError as an IOException whose message contains the status code.
        assertTrue(missing.error.getMessage().contains("404"));

        // Binding a socket and then closing it leaves a port with no listener, so the connection
        // should be refused.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int closedPort = socket.getLocalPort();
        socket.close();
        Recorder<String> refused = new Recorder<>();
        new StringRequest("http://127.0.0.1:" + closedPort + "/").response(refused).execute();
        await(refused);
        assertEquals(Arrays.asList("start", "error", "finish"), refused.events);

        Recorder<JSONObject> notJson = new Recorder<>();
        // "hello" is not JSON, so the parse failure also arrives as onError and then onFinish.
        new JSONObjectRequest(base + "/text").response(notJson).execute();
        await(notJson);
        assertEquals(Arrays.asList("start", "error", "finish"), notJson.events);
    }

    @Test
    public void aRequestRefusedByTheFullQueueReachesOnErrorThenOnFinish() throws Exception {
        // The 3 workers wait on /slow and at most 10 requests wait in the queue, so of 14 at least
        // one is refused at once.
        List<Recorder<String>> recorders = new ArrayList<>();
        int refused = 0;
        for (int i = 0; i < 14; i++) {
            Recorder<String> recorder = new Recorder<>();
            recorders.add(recorder);
            new StringRequest(base + "/slow").response(recorder).execute();
            // More than one event straight after execute() marks a request that the full queue
            // refused. Such a request must already have run start, error and finish.
            if (recorder.events.size() > 1) {
                assertEquals(Arrays.asList("start", "error", "finish"), recorder.events);
                refused++;
            }
        }
        assertTrue(refused > 0);
        // Releasing the held handlers lets the accepted requests complete, so every recorder can
        // reach finish.
        release.countDown();
        for (Recorder<String> recorder : recorders) {
            await(recorder);
            // Accepted requests end with response and then finish, and refused ones with error and
            // then finish. Both kinds end on finish.
            assertEquals("finish", recorder.events.get(recorder.events.size() - 1));
        }
    }

    @Test
    public void cacheControlIsReadFromTheHead() {
        // The mixed-case "No-Store" still counts, because CacheControl lower-cases each directive.
        CacheControl policy = new StringRequest(base).head("Cache-Control", "no-cache, No-Store, max-age=60")
                .cacheControl();
        assertTrue(policy.noCache);
        assertTrue(policy.noStore);
        assertEquals(60, policy.maxAgeSeconds);

        // With no Cache-Control head the defaults hold: both flags false and max-age -1.
        CacheControl none = new StringRequest(base).cacheControl();
        assertFalse(none.noCache);
        assertFalse(none.noStore);
        assertEquals(-1, none.maxAgeSeconds);
    }

    /** Runs the main looper until the request has finished, for at most 15 s. */
    private static void await(Recorder<?> recorder) throws InterruptedException {
        // The 15 s cap keeps a lost callback from hanging the test, so the assertions that follow
        // fail instead.
        long end = System.currentTimeMillis() + 15000;
        while (!recorder.events.contains("finish") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Runs the listener calls posted to the main looper on this test thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Keeps the order of callbacks, the last result or error, and whether every callback ran on
     * the main looper.
     */
    private static class Recorder<T> implements HttpResponse.Listener<T> {
        final List<String> events = new ArrayList<>();
        boolean allOnMainThread = true;
        T result;
        IOException error;

        private void record(String event) {
            // &= keeps the flag false once any callback has come from another thread.
            allOnMainThread &= Looper.myLooper() == Looper.getMainLooper();
            events.add(event);
        }

        @Override
        public void onStart() {
            record("start");
        }

        @Override
        public void onResponse(T result) {
            this.result = result;
            record("response");
        }

        @Override
        public void onError(IOException e) {
            error = e;
            record("error");
        }

        @Override
        public void onFinish() {
            record("finish");
        }
    }
}
