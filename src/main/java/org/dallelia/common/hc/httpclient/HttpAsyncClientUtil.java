/*
 * Builds Apache HttpClient 5 asynchronous clients through a chain of overloads. Each overload
 * fills the options it does not take with null and delegates to the seven-argument newClient, the
 * only one that touches HttpAsyncClientBuilder. There each option is applied only when it is
 * supplied, so a null argument leaves the builder's default in place. The returned client is built
 * but not started; the caller starts and later shuts it down.
 */
package org.dallelia.common.hc.httpclient;

import static java.util.Collections.singletonList;
import static org.dallelia.common.util.ObjectUtil.isNotEmpty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.async.CloseableHttpAsyncClient;
import org.apache.hc.client5.http.impl.async.HttpAsyncClientBuilder;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.core5.http.HttpRequestInterceptor;
import org.apache.hc.core5.http.HttpResponseInterceptor;
import org.apache.hc.core5.http.message.BasicHeader;

public final class HttpAsyncClientUtil {

    private HttpAsyncClientUtil() {
    }

    public static CloseableHttpAsyncClient newClient() {
        return newClient(false);
    }

    /**
     * With logging on, the single shared HttpLoggingInterceptor instance is registered as both the
     * request and the response interceptor. With logging off, the client gets no interceptors,
     * headers or credentials.
     */
    public static CloseableHttpAsyncClient newClient(boolean logEnable) {
        if (!logEnable) {
            return newClient(null, null);
        } else {
            return newClient(null,
                    singletonList(HttpLoggingInterceptor.INSTANCE),
                    singletonList(HttpLoggingInterceptor.INSTANCE));
        }
    }

    /**
     * Basic credentials take effect only when both username and password are non-null. Passing
     * only one of them yields a client with no credentials provider.
     */
    public static CloseableHttpAsyncClient newClient(String basicUsername, String basicPassword) {
        return newClient(null, null,
                basicUsername, basicPassword,
                null, null, null);
    }

    public static CloseableHttpAsyncClient newClient(Map<String, ?> defaultHeaders,
                                                     List<HttpRequestInterceptor> requestInterceptors,
                                                     List<HttpResponseInterceptor> responseInterceptors) {
        return newClient(null, null,
                null, null,
                defaultHeaders, requestInterceptors, responseInterceptors);
    }

    /**
     * Interceptors are appended in list order, so earlier list elements run before later ones.
     * requestConfig and userAgent replace the builder defaults only when non-null.
     */
    public static CloseableHttpAsyncClient newClient(RequestConfig requestConfig, String userAgent,
                                                     String basicUsername, String basicPassword,
                                                     Map<String, ?> defaultHeaders,
                                                     List<HttpRequestInterceptor> requestInterceptors,
                                                     List<HttpResponseInterceptor> responseInterceptors) {
        HttpAsyncClientBuilder builder = HttpAsyncClientBuilder.create();
        if (isNotEmpty(requestInterceptors)) {
            for (HttpRequestInterceptor i : requestInterceptors) {
                builder.addRequestInterceptorLast(i);
            }
        }
        if (isNotEmpty(responseInterceptors)) {
            for (HttpResponseInterceptor i : responseInterceptors) {
                builder.addResponseInterceptorLast(i);
            }
        }
        // An empty password still counts as supplied and becomes an empty char array.
        if (basicUsername != null && basicPassword != null) {
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
                    basicUsername, basicPassword.toCharArray());
            BasicCredentialsProvider provider = new BasicCredentialsProvider();
            // any host, any port
            AuthScope scope = new AuthScope(null, -1);
            // A single credentials pair under this wildcard scope answers every Basic challenge
            // the client receives.
            provider.setCredentials(scope, credentials);
            builder.setDefaultCredentialsProvider(provider);
        }
        if (isNotEmpty(defaultHeaders)) {
            // Each map entry becomes one header sent with every request, in the map's iteration
            // order. The value is handed to BasicHeader as whatever object the map holds.
            List<BasicHeader> headers = new ArrayList<>(defaultHeaders.size());
            defaultHeaders.forEach((k, v) -> headers.add(new BasicHeader(k, v)));
            builder.setDefaultHeaders(headers);
        }
        if (requestConfig != null) {
            builder.setDefaultRequestConfig(requestConfig);
        }
        if (userAgent != null) {
            builder.setUserAgent(userAgent);
        }
        // Build is the last step, so all the settings above must be applied before this call.
        return builder.build();
    }
}
