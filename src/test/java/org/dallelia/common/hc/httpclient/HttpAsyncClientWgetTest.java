/*
 * Runs HttpAsyncClientWget, built on the Apache async HTTP client, against the echo server. Each
 * request is given a Result, which turns the callback into a future that the test waits on for up
 * to ten seconds. A client has to be started before it sends anything and shut down afterwards.
 * Most tests shut down in finally blocks so that a failing assert cannot skip it. The cases cover
 * content types and UTF-8 bodies, client options such as default headers, interceptors and basic
 * credentials, header logging, and how failures reach the callback.
 */
package org.dallelia.common.hc.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.HttpHostConnectException;
import org.apache.hc.client5.http.async.methods.SimpleHttpResponse;
import org.apache.hc.core5.http.HttpRequestInterceptor;
import org.apache.hc.core5.http.HttpResponse;
import org.dallelia.common.hc.AsyncWget;
import org.dallelia.common.hc.EchoServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class HttpAsyncClientWgetTest {

    @RegisterExtension
    static final EchoServer server = new EchoServer();
    static final String base = server.base;

    /**
     * Completes with the response, the failure, or "cancelled".
     */
    static class Result extends CompletableFuture<Object> implements AsyncWget.Callback<HttpResponse> {
        /**
         * Every outcome completes the future normally, so get returns the response, the exception
         * or the string "cancelled"; a failure is returned, not thrown.
         */
        public void completed(HttpResponse res) {
            complete(res);
        }

        public void failed(Exception ex) {
            complete(ex);
        }

        public void cancelled() {
            complete("cancelled");
        }

        String text() throws Exception {
            // The cast expects a SimpleHttpResponse; if the outcome was an exception or
            // "cancelled", the cast throws ClassCastException instead.
            SimpleHttpResponse res = (SimpleHttpResponse) get(10, TimeUnit.SECONDS);
            assertEquals(200, res.getCode());
            return res.getBodyText();
        }

        Object failure() throws Exception {
            // Returns the raw outcome so a test can check the exception's type.
            return get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void sendsAsync() throws Exception {
        HttpAsyncClientWget wget = new HttpAsyncClientWget();
        wget.start();
        try {
            Result get = new Result();
            wget.getAsync(base + "/hello", Map.of("X-Test", "1"), get);
            String text = get.text();
            assertTrue(text.startsWith("GET /hello\n") && text.contains("\nX-test: 1\n"), text);

            Result json = new Result();
            wget.postJsonAsync(base + "/j", "{\"a\":1}", json);
            text = json.text();
            // This client adds a UTF-8 charset to the JSON type, unlike JdkWget's plain
            // application/json.
            assertTrue(text.contains("\nContent-type: application/json; charset=UTF-8\n"), text);
            assertTrue(text.endsWith("\n\n{\"a\":1}"), text);

            Result plain = new Result();
            // A null content type falls back to UTF-8 plain text, and é must round-trip as UTF-8.
            wget.requestStringAsync(base + "/t", "PUT", "h\u00e9llo", null, plain);
            text = plain.text();
            assertTrue(text.startsWith("PUT /t\n") && text.contains("\nContent-type: text/plain; charset=UTF-8\n"), text);
            assertTrue(text.endsWith("\n\nh\u00e9llo"), text);

            Result bytes = new Result();
            // A byte body prepared without a type is sent as application/octet-stream.
            wget.requestAsync(wget.prepare(base + "/b", "POST", null, new byte[]{'o', 'k'}), bytes);
            text = bytes.text();
            assertTrue(text.contains("\nContent-type: application/octet-stream\n") && text.endsWith("\n\nok"), text);

            Result csv = new Result();
            wget.requestStringAsync(base + "/c", "POST", "a,\u00e9", "text/csv", csv);
            text = csv.text();
            // The given type has no charset and is sent unchanged; the body still arrives as é,
            // because the echo decodes it as UTF-8.
            assertTrue(text.contains("\nContent-type: text/csv\n") && text.endsWith("\n\na,\u00e9"), text);

            Result param = new Result();
            wget.requestStringAsync(base + "/p", "POST", "h\u00e9", "text/html; charset=UTF-8", param);
            text = param.text();
            // A type that already names a charset is sent as given.
            assertTrue(text.contains("\nContent-type: text/html; charset=UTF-8\n") && text.endsWith("\n\nh\u00e9"), text);

            Result typed = new Result();
            wget.requestAsync(wget.prepare(base + "/x", "POST", null, new byte[]{'o'}, "text/plain; charset=UTF-8"), typed);
            assertTrue(typed.text().contains("\nContent-type: text/plain; charset=UTF-8\n"));
        } finally {
            wget.initiateShutdown();
        }
    }

    @Test
    void configuresClients() throws Exception {
        List<String> seen = new ArrayList<>();
        HttpRequestInterceptor first = (req, entity, ctx) -> seen.add("first " + req.getPath());
        HttpRequestInterceptor second = (req, entity, ctx) -> seen.add("second");
        // The test expects this client to send the user agent and the default header on every
        // request and to run both interceptors.
        HttpAsyncClientWget wget = new HttpAsyncClientWget(HttpAsyncClientUtil.newClient(
            null, "ua-test", null, null, Map.of("X-Test", "dflt"), List.of(first, second), null));
        wget.start();
        Result res = new Result();
        wget.getAsync(base + "/h", res);
        String text = res.text();
        assertTrue(text.contains("\nX-test: dflt\n") && text.contains("\nUser-agent: ua-test\n"), text);
        // The interceptors run in list order, once each, and see the request path.
        assertEquals(List.of("first /h", "second"), seen);
        wget.initiateShutdown();

        // With credentials u and p, the first /auth request gets 401 and a Basic challenge; the
        // 200 check in text shows the client retried with an Authorization header.
        wget = new HttpAsyncClientWget(HttpAsyncClientUtil.newClient("u", "p"));
        wget.start();
        res = new Result();
        wget.getAsync(base + "/auth", res);
        assertTrue(res.text().contains("\nAuthorization: Basic dTpw\n"));
        wget.initiateShutdown();
    }

    @Test
    void logsHeaders() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // true turns on header logging, which the test expects to find on System.err.
        HttpAsyncClientWget wget = new HttpAsyncClientWget(true);
        wget.start();
        try {
            // Redirected after start, so the capture begins with this request; restored in finally
            // so later output goes to the real stream.
            System.setErr(new PrintStream(buf, true, StandardCharsets.UTF_8));
            Result res = new Result();
            wget.getAsync(base + "/logged", Map.of("X-Test", "1"), res);
            res.text();
        } finally {
            System.setErr(err);
            wget.initiateShutdown();
        }
        String log = buf.toString(StandardCharsets.UTF_8);
        // Request lines carry a tab and > prefix, response lines a tab and <.
        assertTrue(log.contains("\t> GET /logged ") && log.contains("\t> X-Test: 1"), log);
        assertTrue(log.contains("\t< HTTP/1.1 200 OK") && log.contains("\t<"), log);
    }

    @Test
    void reportsFailures() throws Exception {
        HttpAsyncClientWget wget = new HttpAsyncClientWget();
        Result notStarted = new Result();
        // A client that was never started does not throw; it reports the request through failed
        // with a CancellationException, not through cancelled, which would leave the string in
        // Result.
        wget.getAsync(base + "/x", notStarted);
        CancellationException cancelled = assertInstanceOf(CancellationException.class, notStarted.failure());
        assertEquals("Request execution cancelled", cancelled.getMessage());

        wget.start();
        try {
            Result refused = new Result();
            // closedPort gives a loopback port with no listener, so the connection is refused and
            // reported through failed.
            wget.getAsync("http://127.0.0.1:" + EchoServer.closedPort() + "/x", refused);
            assertInstanceOf(HttpHostConnectException.class, refused.failure());

            // A malformed URL is rejected by the call itself rather than through the callback.
            assertThrows(IllegalArgumentException.class, () -> wget.getAsync("not a url", new Result()));
        } finally {
            wget.initiateShutdown();
        }
    }
}
