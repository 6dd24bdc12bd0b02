/*
 * Runs a JDK HttpServer as a JUnit extension; beforeAll starts it and afterAll stops it around the
 * test class that registers it. The server binds in the constructor, so base is known as soon as
 * the test class's static fields are set. A single handler at the root path echoes each request as
 * text, so tests assert on what a client actually sent.
 */
package org.dallelia.common.hc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Loopback server for the HTTP tests, running around a test class that registers it. It answers
 * with the method, path, request headers and body; /missing gives 404 with that text, /empty
 * gives 204, /auth wants basic credentials.
 */
public final class EchoServer implements BeforeAllCallback, AfterAllCallback {

    private final HttpServer server;
    public final String base;

    public EchoServer() {
        try {
            // Port 0 lets the system pick a free port and backlog 0 selects the default; create
            // binds at once, so the real port can be read right after.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void beforeAll(ExtensionContext context) {
        server.start();
    }

    @Override
    public void afterAll(ExtensionContext context) {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        StringBuilder sb = new StringBuilder(ex.getRequestMethod()).append(' ').append(ex.getRequestURI()).append('\n');
        // Headers are sorted by name and only the first value of each is echoed; the JDK Headers
        // class normalizes names to an upper-case first letter, so tests look for X-test and
        // Content-type.
        new TreeMap<>(ex.getRequestHeaders()).forEach((k, v) -> sb.append(k).append(": ").append(v.get(0)).append('\n'));
        // A blank line separates the headers from the body, so tests check endings such as "\n\n"
        // followed by the body.
        sb.append('\n').append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
        // /missing still sends the full echo, only with status 404.
        int code = path.equals("/missing") ? 404 : 200;
        if (path.equals("/empty")) {
            // Length -1 sends the status with no body at all.
            ex.sendResponseHeaders(204, -1);
            ex.close();
            return;
        }
        // Any Authorization value is accepted; only a request without one gets 401 and a Basic
        // challenge.
        if (path.equals("/auth") && !ex.getRequestHeaders().containsKey("Authorization")) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"t\"");
            code = 401;
        }
        ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The port of a socket that was closed, so connecting to it is refused.
     */
    public static int closedPort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }
}
