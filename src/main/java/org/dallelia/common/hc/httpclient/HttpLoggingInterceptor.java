/*
 * Writes each request and response passing through an HttpClient interceptor chain to the SLF4J
 * log at info level, in a curl-like form. Each message gets a start line, then one line per
 * header, then a bare marker line. Requests are prefixed with > and responses with <. Message
 * bodies are not logged.
 */
package org.dallelia.common.hc.httpclient;

import org.apache.hc.core5.http.EntityDetails;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpRequestInterceptor;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.HttpResponseInterceptor;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpLoggingInterceptor implements HttpRequestInterceptor, HttpResponseInterceptor {

    private static final Logger log = LoggerFactory.getLogger(HttpLoggingInterceptor.class);

    /**
     * The interceptor holds no state, so this one instance can serve as both the request and the
     * response interceptor for any number of clients.
     */
    public static final HttpLoggingInterceptor INSTANCE = new HttpLoggingInterceptor();

    @Override
    public void process(HttpRequest request, EntityDetails entity, HttpContext context) {
        log.info("\t> {} {} {}", request.getMethod(), request.getPath(), request.getVersion());
        for (Header header : request.getHeaders()) {
            log.info("\t> {}: {}", header.getName(), header.getValue());
        }
        log.info("\t>");
    }

    @Override
    public void process(HttpResponse response, EntityDetails entity, HttpContext context) {
        // The response start line reverses the request order, putting the version first as an HTTP
        // status line does.
        log.info("\t< {} {} {}", response.getVersion(), response.getCode(), response.getReasonPhrase());
        for (Header header : response.getHeaders()) {
            log.info("\t< {}: {}", header.getName(), header.getValue());
        }
        log.info("\t<");
    }
}
