/*
 * Tests the default methods of Wget through JdkWget, which supplies the transport, body
 * conversions and request building on top of java.net.http. Each call goes to the echo server, so
 * the assertions read back the method, path, headers and body the helper produced.
 * getsAndDownloads covers GET and saving to files. sendsEachVerb covers request methods, body
 * types and form encodings.
 */
package org.dallelia.common.hc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublisher;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

class WgetTest {

    /**
     * A caller's implementation of the abstract methods, over java.net.http; an empty body has no
     * stream.
     */
    static class JdkWget implements Wget<HttpRequest, HttpResponse<byte[]>> {
        /**
         * Pinned to HTTP/1.1 so the JDK client makes no HTTP/2 upgrade attempt on plain http URLs.
         */
        final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

        public HttpResponse<byte[]> request(HttpRequest req) throws IOException {
            try {
                // The whole body is buffered as bytes, and every conversion below reads from that
                // array.
                return client.send(req, BodyHandlers.ofByteArray());
            } catch (InterruptedException e) {
                // A send can be interrupted; callers see that as an IOException.
                throw new IOException(e);
            }
        }

        public String string(HttpResponse<byte[]> res) {
            return new String(res.body(), StandardCharsets.UTF_8);
        }

        public byte[] bytes(HttpResponse<byte[]> res) {
            return res.body();
        }

        public Reader reader(HttpResponse<byte[]> res) {
            return new StringReader(string(res));
        }

        public InputStream inputStream(HttpResponse<byte[]> res) {
            // An empty body, such as the 204 from /empty, yields null instead of an empty stream.
            return res.body().length == 0 ? null : new ByteArrayInputStream(res.body());
        }

        public boolean saveTo(HttpResponse<byte[]> res, File dir) throws IOException {
            // The file name is the last segment of the request path, so /d/report.txt is saved as
            // report.txt inside dir.
            return save(res, new File(dir, Path.of(res.uri().getPath()).getFileName().toString()));
        }

        public HttpResponse<byte[]> postForm(String url, Map<String, String> headers, Map<String, String> form)
            throws IOException {
            // Values are URL-encoded in UTF-8 but keys are not, so a space becomes +: {q: "x y"}
            // gives q=x+y.
            String body = form.entrySet().stream()
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
            return requestString(url, "POST", headers, body, "application/x-www-form-urlencoded");
        }

        public HttpResponse<byte[]> postFormData(String url, Map<String, String> headers, Map<String, Object> form)
            throws IOException {
            Map<String, String> text = new LinkedHashMap<>();
            // String.valueOf turns each value into text, so 1 is sent as n=1; the LinkedHashMap
            // keeps the order of the given map.
            form.forEach((k, v) -> text.put(k, String.valueOf(v)));
            return postForm(url, headers, text);
        }

        /**
         * headers may be null, and a null type adds no Content-Type header.
         */
        HttpRequest build(String url, String method, Map<String, String> headers, BodyPublisher body, String type) {
            HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).method(method, body);
            if (headers != null) {
                headers.forEach(b::header);
            }
            if (type != null) {
                b.header("Content-Type", type);
            }
            return b.build();
        }

        public HttpRequest prepare(String url, String method, Map<String, String> headers) {
            // No body and no content type.
            return build(url, method, headers, BodyPublishers.noBody(), null);
        }

        public HttpRequest prepare(String url, String method, Map<String, String> headers, String body) {
            // A String body defaults to UTF-8 plain text.
            return prepare(url, method, headers, body, "text/plain; charset=UTF-8");
        }

        public HttpRequest prepareJson(String url, String method, Map<String, String> headers, String json) {
            return prepare(url, method, headers, json, "application/json");
        }

        public HttpRequest prepare(String url, String method, Map<String, String> headers, String body,
                                   String type) {
            return build(url, method, headers, BodyPublishers.ofString(body), type);
        }

        public HttpRequest prepare(String url, String method, Map<String, String> headers, byte[] body) {
            return prepare(url, method, headers, body, "application/octet-stream");
        }

        public HttpRequest prepare(String url, String method, Map<String, String> headers, byte[] body,
                                   String type) {
            return build(url, method, headers, BodyPublishers.ofByteArray(body), type);
        }
    }

    @RegisterExtension
    static final EchoServer server = new EchoServer();
    /**
     * Initialized after the extension field, so it already holds the bound port.
     */
    static final String base = server.base;
    final JdkWget wget = new JdkWget();

    @Test
    void getsAndDownloads(@TempDir File dir) throws IOException {
        assertTrue(wget.getAsString(base + "/hello").startsWith("GET /hello\n"));
        // The server echoes header names with only the first letter capitalized, so X-Test comes
        // back as X-test.
        assertTrue(wget.getAsString(base + "/h", Map.of("X-Test", "1")).contains("\nX-test: 1\n"));

        File out = new File(dir, "out.txt");
        // download takes a path string here and a File further down.
        assertTrue(wget.download(base + "/file.txt", out.getPath()));
        assertTrue(Files.readString(out.toPath()).startsWith("GET /file.txt\n"));

        // The file lands in dir under the URL's last path segment.
        assertTrue(wget.downloadTo(base + "/d/report.txt", dir.getPath()));
        assertTrue(Files.readString(dir.toPath().resolve("report.txt")).startsWith("GET /d/report.txt\n"));

        // the status is not checked, so an error body is saved too
        assertTrue(wget.download(base + "/missing", out));
        assertTrue(Files.readString(out.toPath()).startsWith("GET /missing\n"));

        // no body, no stream: nothing is written
        File none = new File(dir, "none.txt");
        assertFalse(wget.download(base + "/empty", none));
        assertFalse(none.exists());
    }

    @Test
    void sendsEachVerb() throws IOException {
        // The echoed type matches the application/json that prepareJson sets.
        String json = wget.string(wget.postJson(base + "/j", "{\"a\":1}"));
        assertTrue(json.startsWith("POST /j\n") && json.contains("\nContent-type: application/json\n"), json);
        // The echo ends with the blank separator line followed by the exact JSON text.
        assertTrue(json.endsWith("\n\n{\"a\":1}"), json);

        assertTrue(wget.string(wget.post(base + "/p")).startsWith("POST /p\n"));
        assertTrue(wget.string(wget.put(base + "/p")).startsWith("PUT /p\n"));
        String put = wget.string(wget.putJson(base + "/p", "[]"));
        assertTrue(put.startsWith("PUT /p\n") && put.endsWith("\n\n[]"), put);
        // requestString takes the method, body and content type directly, here PATCH with
        // text/csv.
        String csv = wget.string(wget.requestString(base + "/c", "PATCH", "a,b", "text/csv"));
        assertTrue(csv.startsWith("PATCH /c\n") && csv.contains("Content-type: text/csv\n") && csv.endsWith("a,b"), csv);
        // Map.of has no fixed order, so a single entry keeps the expected body independent of it.
        assertTrue(wget.string(wget.postForm(base + "/f", Map.of("q", "x y"))).endsWith("\n\nq=x+y"));
        assertTrue(wget.string(wget.postFormData(base + "/f", Map.of("n", 1))).endsWith("\n\nn=1"));

        try (InputStream in = wget.getAsInputStream(base + "/s")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("GET /s\n"));
        }
        try (Reader r = wget.getAsReader(base + "/r")) {
            char[] buf = new char[6];
            // StringReader fills the six-char buffer in one read, and the buffer then holds
            // exactly "GET /r".
            assertEquals(6, r.read(buf));
            assertEquals("GET /r", new String(buf));
        }
    }
}
