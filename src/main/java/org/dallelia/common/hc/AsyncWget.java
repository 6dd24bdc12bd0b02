package org.dallelia.common.hc;

import java.util.Map;

public interface AsyncWget<I, O> extends BaseWget<I> {

    /**
     * This is the one abstract send step, and every other overload in this interface ends here, so
     * how outcomes reach the callback is defined entirely by the implementation.
     */
    void requestAsync(I req, Callback<O> callback);

    default void requestAsync(String url, String method, AsyncWget.Callback<O> callback) {
        requestAsync(url, method, null, callback);
    }

    default void requestAsync(String url, String method, Map<String, String> headers,
                              AsyncWget.Callback<O> callback) {
        I req = prepare(url, method, headers);
        requestAsync(req, callback);
    }

    default void requestStringAsync(String url, String method, String body, String contentType,
                                    AsyncWget.Callback<O> callback) {
        requestStringAsync(url, method, null, body, contentType, callback);
    }

    default void requestStringAsync(String url, String method, Map<String, String> headers, String body,
                                    String contentType, AsyncWget.Callback<O> callback) {
        // The body and content type pass straight through to prepare, while the JSON variants use
        // prepareJson instead and leave the content type to that method.
        I req = prepare(url, method, headers, body, contentType);
        requestAsync(req, callback);
    }

    default void requestJsonAsync(String url, String method, String body, AsyncWget.Callback<O> callback) {
        requestJsonAsync(url, method, null, body, callback);
    }

    default void requestJsonAsync(String url, String method, Map<String, String> headers, String body,
                                  AsyncWget.Callback<O> callback) {
        I req = prepareJson(url, method, headers, body);
        requestAsync(req, callback);
    }

    default void getAsync(String url, AsyncWget.Callback<O> callback) {
        getAsync(url, null, callback);
    }

    default void getAsync(String url, Map<String, String> headers, AsyncWget.Callback<O> callback) {
        requestAsync(url, "GET", headers, callback);
    }

    default void postAsync(String url, AsyncWget.Callback<O> callback) {
        postAsync(url, null, callback);
    }

    default void postAsync(String url, Map<String, String> headers, AsyncWget.Callback<O> callback) {
        requestAsync(url, "POST", headers, callback);
    }

    default void postJsonAsync(String url, String body, AsyncWget.Callback<O> callback) {
        postJsonAsync(url, null, body, callback);
    }

    default void postJsonAsync(String url, Map<String, String> headers, String body, AsyncWget.Callback<O> callback) {
        requestJsonAsync(url, "POST", headers, body, callback);
    }

    default void putAsync(String url, AsyncWget.Callback<O> callback) {
        putAsync(url, null, callback);
    }

    default void putAsync(String url, Map<String, String> headers, AsyncWget.Callback<O> callback) {
        requestAsync(url, "PUT", headers, callback);
    }

    default void putJsonAsync(String url, String body, AsyncWget.Callback<O> callback) {
        putJsonAsync(url, null, body, callback);
    }

    default void putJsonAsync(String url, Map<String, String> headers, String body, AsyncWget.Callback<O> callback) {
        requestJsonAsync(url, "PUT", headers, body, callback);
    }

    default void deleteAsync(String url, AsyncWget.Callback<O> callback) {
        deleteAsync(url, null, callback);
    }

    default void deleteAsync(String url, Map<String, String> headers, AsyncWget.Callback<O> callback) {
        requestAsync(url, "DELETE", headers, callback);
    }

    default void deleteJsonAsync(String url, String body, AsyncWget.Callback<O> callback) {
        deleteJsonAsync(url, null, body, callback);
    }

    default void deleteJsonAsync(String url, Map<String, String> headers, String body, AsyncWget.Callback<O> callback) {
        requestJsonAsync(url, "DELETE", headers, body, callback);
    }

    // async callback -----------------------------------------------------------------------------------------
    interface Callback<O> {

        /**
         * This is one of three outcome hooks, and the requestAsync implementation decides which of
         * them is invoked and on which thread.
         */
        void completed(O res);

        /**
         * On failure the exception arrives here instead of being thrown to the caller of
         * requestAsync.
         */
        void failed(Exception ex);

        /**
         * Signals a request that was cancelled rather than completed or failed.
         */
        void cancelled();
    }
}
