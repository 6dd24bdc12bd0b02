package org.dallelia.common.hc;

import java.util.Map;

public interface BaseWget<I> {

    default I prepare(String url, String method) {
        // Null headers means the request carries no extra headers.
        return prepare(url, method, null);
    }

    // String --------------------------------------------------------------------------------------------------------
    I prepare(String url, String method, Map<String, String> headers);

    /**
     * String body with no explicit content type; the implementation chooses the default.
     */
    I prepare(String url, String method, Map<String, String> headers, String body);

    /**
     * Same as a string body, but the implementation marks it as JSON.
     */
    I prepareJson(String url, String method, Map<String, String> headers, String jsonBody);

    I prepare(String url, String method, Map<String, String> headers, String body, String contentType);

    // byte[] ---------------------------------------------------------------------------------------------------------
    I prepare(String url, String method, Map<String, String> headers, byte[] bodyData);

    I prepare(String url, String method, Map<String, String> headers, byte[] bodyData, String contentType);
}
