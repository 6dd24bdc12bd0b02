package org.dallelia.common.hc.httpclient;

import java.nio.charset.StandardCharsets;

import org.apache.hc.core5.http.ContentType;

/**
 * Shared constants for the HttpClient 5 helpers.
 */
public final class HttpClientUtil {

    /**
     * Plain text in UTF-8; the ContentType.TEXT_PLAIN of httpcore5 is ISO-8859-1.
     */
    public static final ContentType TEXT_PLAIN_UTF_8 = ContentType.create("text/plain", StandardCharsets.UTF_8);

    /**
     * Holds only constants, so the private constructor keeps it from being instantiated.
     */
    private HttpClientUtil() {
    }
}
