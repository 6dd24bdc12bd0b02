/*
 * Adapts an asynchronous Apache HttpClient 5 client to the AsyncWget interface. The prepare
 * overloads build SimpleHttpRequest objects from a URL, a method, a header map and an optional
 * body, and requestAsync executes such a request and relays its outcome to the caller's callback.
 * Every body-taking prepare overload ends in the Consumer-taking one, which sets the headers
 * before running the body configurator. The wrapped client needs start before any request runs;
 * initiateShutdown followed by awaitShutdown stops it.
 */
package org.dallelia.common.hc.httpclient;

import static org.apache.hc.core5.http.ContentType.APPLICATION_JSON;
import static org.apache.hc.core5.http.ContentType.APPLICATION_OCTET_STREAM;
import static org.dallelia.common.util.ObjectUtil.isNotEmpty;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.hc.client5.http.async.methods.SimpleHttpRequest;
import org.apache.hc.client5.http.async.methods.SimpleHttpResponse;
import org.apache.hc.client5.http.async.methods.SimpleRequestBuilder;
import org.apache.hc.client5.http.impl.async.CloseableHttpAsyncClient;
import org.apache.hc.core5.concurrent.FutureCallback;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.util.TimeValue;
import org.dallelia.common.hc.AsyncWget;

public class HttpAsyncClientWget implements AsyncWget<HttpRequest, HttpResponse> {

    private final CloseableHttpAsyncClient client;

    public HttpAsyncClientWget() {
        this(false);
    }

    public HttpAsyncClientWget(boolean logging) {
        // This constructor and the no-argument one create their own client via
        // HttpAsyncClientUtil, with logging interceptors only when logging is true.
        this(HttpAsyncClientUtil.newClient(logging));
    }

    public HttpAsyncClientWget(CloseableHttpAsyncClient client) {
        this.client = client;
    }

    public void start() {
        client.start();
    }

    public void initiateShutdown() {
        client.initiateShutdown();
    }

    public void awaitShutdown(TimeValue waitTime) throws InterruptedException {
        client.awaitShutdown(waitTime);
    }

    @Override
    public void requestAsync(HttpRequest request, Callback<HttpResponse> callback) {
        SimpleHttpRequest sr;
        // The execute overload used below takes a SimpleHttpRequest, so any other HttpRequest is
        // first rebuilt through SimpleRequestBuilder.copy.
        if (request instanceof SimpleHttpRequest) {
            sr = (SimpleHttpRequest) request;
        } else {
            sr = SimpleRequestBuilder.copy(request).build();
        }
        // Each of the three outcomes is forwarded unchanged. A SimpleHttpResponse is itself an
        // HttpResponse, so it reaches the callback without conversion.
        client.execute(sr, new FutureCallback<SimpleHttpResponse>() {
            @Override
            public void completed(SimpleHttpResponse result) {
                callback.completed(result);
            }

            @Override
            public void failed(Exception ex) {
                callback.failed(ex);
            }

            @Override
            public void cancelled() {
                callback.cancelled();
            }
        });
    }

    public HttpRequest prepare(String url, String method, Map<String, String> headers,
                               Consumer<SimpleRequestBuilder> configurator) {
        SimpleRequestBuilder builder = SimpleRequestBuilder.create(method)
                .setUri(url);
        // Headers are added with setHeader, which replaces rather than appends. They are added
        // before the configurator runs, so a configurator can still override them.
        if (isNotEmpty(headers)) {
            headers.forEach(builder::setHeader);
        }
        if (configurator != null) {
            configurator.accept(builder);
        }
        return builder.build();
    }

    @Override
    public HttpRequest prepare(String url, String method, Map<String, String> headers) {
        // The cast is needed because a bare null would match the String, byte[] and Consumer
        // overloads alike.
        return prepare(url, method, headers, (Consumer<SimpleRequestBuilder>) null);
    }

    @Override
    public HttpRequest prepare(String url, String method, Map<String, String> headers, String body) {
        return prepare(url, method, headers, b -> b.setBody(body, HttpClientUtil.TEXT_PLAIN_UTF_8));
    }

    @Override
    public HttpRequest prepareJson(String url, String method, Map<String, String> headers, String body) {
        return prepare(url, method, headers, b -> b.setBody(body, APPLICATION_JSON));
    }

    @Override
    public HttpRequest prepare(String url, String method, Map<String, String> headers, String body, String contentType) {
        // A null content type falls back to the plain-text UTF-8 overload rather than passing null
        // to ContentType.parse.
        if (contentType == null) {
            return prepare(url, method, headers, body);
        }
        // The header value may carry parameters; without a charset the body is sent as UTF-8.
        ContentType type = ContentType.parse(contentType);
        // For example, "application/json; charset=ISO-8859-1" encodes the body as ISO-8859-1,
        // while "text/plain" encodes it as UTF-8.
        return prepare(url, method, headers,
                b -> b.setBody(body.getBytes(type.getCharset(StandardCharsets.UTF_8)), type));
    }

    @Override
    public HttpRequest prepare(String url, String method, Map<String, String> headers, byte[] body) {
        return prepare(url, method, headers, b -> b.setBody(body, APPLICATION_OCTET_STREAM));
    }

    @Override
    public HttpRequest prepare(String url, String method, Map<String, String> headers, byte[] body,
                               String contentType) {
        // A null content type falls back to the application/octet-stream overload.
        if (contentType == null) {
            return prepare(url, method, headers, body);
        }
        // Unlike the String version, the bytes are sent exactly as given; any charset in the
        // content type only labels them.
        return prepare(url, method, headers,
                b -> b.setBody(body, ContentType.parse(contentType)));
    }
}
