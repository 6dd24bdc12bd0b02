package org.dallelia.common.hc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;

import org.dallelia.common.io.IOUtil;

public interface Wget<I, O> extends BaseWget<I> {

    /**
     * This is the single send step that the request-building defaults route through, and its
     * response is then handed to the read methods below.
     */
    O request(I req) throws IOException;

    String string(O res) throws IOException;

    byte[] bytes(O res) throws IOException;

    Reader reader(O res) throws IOException;

    /**
     * save uses this stream and treats a null result as nothing to write, returning false.
     */
    InputStream inputStream(O res) throws IOException;

    /**
     * save the response to a file
     *
     * @return true if download success
     */
    default boolean save(O res, String dst) throws IOException {
        return save(res, new File(dst));
    }

    /**
     * save the response to a file
     *
     * @return true if download success
     */
    default boolean save(O res, File dst) throws IOException {
        // Try-with-resources closes the response stream even if opening or writing the file fails,
        // and the inner block closes the file first.
        try (final InputStream ins = inputStream(res)) {
            // A null stream returns false without creating the destination file, because the
            // FileOutputStream is only opened after this check.
            if (ins == null) {
                return false;
            }
            // Opening the stream creates or truncates dst, so an existing file at that path is
            // overwritten.
            try (FileOutputStream fos = new FileOutputStream(dst)) {
                // An IOException from copying propagates rather than returning false, so false
                // from this method only means there was no stream.
                IOUtil.copy(ins, fos);
                return true;
            }
        }
    }

    /**
     * save the response to a dir
     *
     * @return true if download success
     */
    default boolean saveTo(O res, String outDir) throws IOException {
        return saveTo(res, new File(outDir));
    }

    /**
     * save the response to a dir
     *
     * @return true if download success
     */
    boolean saveTo(O res, File f) throws IOException;

    /**
     * download file from the url to local, using method GET
     *
     * @return true if download success
     */
    default boolean download(String url, String dst) throws IOException {
        // The dst string is a file path, not a directory; use downloadTo for a directory.
        return download(url, new File(dst));
    }

    default boolean download(String url, File dst) throws IOException {
        return download(url, dst, null);
    }

    /**
     * Always issues a GET and saves through save, so the result follows save's rules and is false
     * only when the response has no stream.
     */
    default boolean download(String url, File dst, Map<String, String> headers) throws IOException {
        I req = prepare(url, "GET", headers);
        final O res = this.request(req);
        return save(res, dst);
    }

    /**
     * download file from the url to a dir, using method GET
     *
     * @return true if download success
     */
    default boolean downloadTo(String url, String dstDir) throws IOException {
        return downloadTo(url, new File(dstDir));
    }

    default boolean downloadTo(String url, File dstDir) throws IOException {
        return downloadTo(url, dstDir, null);
    }

    default boolean downloadTo(String url, File dstDir, Map<String, String> headers) throws IOException {
        I req = prepare(url, "GET", headers);
        // The file name in dstDir is left to saveTo.
        final O res = this.request(req);
        return saveTo(res, dstDir);
    }

    default O request(String url, String method) throws IOException {
        return request(url, method, null);
    }

    default O request(String url, String method, Map<String, String> headers) throws IOException {
        I req = prepare(url, method, headers);
        return request(req);
    }

    default O requestString(String url, String method, String body, String contentType) throws IOException {
        return requestString(url, method, null, body, contentType);
    }

    default O requestString(String url, String method, Map<String, String> headers, String body, String contentType)
            throws IOException {
        I req = prepare(url, method, headers, body, contentType);
        return request(req);
    }

    default O requestJson(String url, String method, String json) throws IOException {
        return requestJson(url, method, null, json);
    }

    default O requestJson(String url, String method, Map<String, String> headers, String json) throws IOException {
        I req = prepareJson(url, method, headers, json);
        return request(req);
    }

    default O get(String url) throws IOException {
        return get(url, null);
    }

    default O get(String url, Map<String, String> headers) throws IOException {
        return request(url, "GET", headers);
    }

    default String getAsString(String url) throws IOException {
        return getAsString(url, null);
    }

    /**
     * The response object is consumed here and not returned, so the caller sees only the converted
     * text.
     */
    default String getAsString(String url, Map<String, String> headers) throws IOException {
        final O resp = get(url, headers);
        return this.string(resp);
    }

    default InputStream getAsInputStream(String url) throws IOException {
        return getAsInputStream(url, null);
    }

    /**
     * The stream from inputStream(resp) is returned open and not closed here, so closing it is the
     * caller's job.
     */
    default InputStream getAsInputStream(String url, Map<String, String> headers) throws IOException {
        final O resp = get(url, headers);
        return this.inputStream(resp);
    }

    default Reader getAsReader(String url) throws IOException {
        return getAsReader(url, null);
    }

    /**
     * As with getAsInputStream, the Reader is returned open and the caller must close it.
     */
    default Reader getAsReader(String url, Map<String, String> headers) throws IOException {
        final O resp = get(url, headers);
        return this.reader(resp);
    }

    default O post(String url) throws IOException {
        return post(url, null);
    }

    default O post(String url, Map<String, String> headers) throws IOException {
        return request(url, "POST", headers);
    }

    default O postJson(String url, String jsonBody) throws IOException {
        return postJson(url, null, jsonBody);
    }

    default O postJson(String url, Map<String, String> headers, String jsonBody) throws IOException {
        return requestJson(url, "POST", headers, jsonBody);
    }

    default O postForm(String url, Map<String, String> formData) throws IOException {
        return postForm(url, null, formData);
    }

    /**
     * This is abstract because encoding the form map is left to the implementation, and the
     * two-argument overload passes null headers.
     */
    O postForm(String url, Map<String, String> headers, Map<String, String> formData) throws IOException;

    default O postFormData(String url, Map<String, Object> formData) throws IOException {
        return postFormData(url, null, formData);
    }

    /**
     * Form values are typed Object here, unlike postForm's String values, so their encoding is
     * left wholly to the implementation.
     */
    O postFormData(String url, Map<String, String> headers, Map<String, Object> formData) throws IOException;

    default O put(String url) throws IOException {
        return put(url, null);
    }

    default O put(String url, Map<String, String> headers) throws IOException {
        return request(url, "PUT", headers);
    }

    default O putJson(String url, String jsonBody) throws IOException {
        return putJson(url, null, jsonBody);
    }

    default O putJson(String url, Map<String, String> headers, String jsonBody) throws IOException {
        return requestJson(url, "PUT", headers, jsonBody);
    }

    default O delete(String url) throws IOException {
        return delete(url, null);
    }

    default O delete(String url, Map<String, String> headers) throws IOException {
        return request(url, "DELETE", headers);
    }

    default O deleteJson(String url, String jsonBody) throws IOException {
        return deleteJson(url, null, jsonBody);
    }

    default O deleteJson(String url, Map<String, String> headers, String jsonBody) throws IOException {
        return requestJson(url, "DELETE", headers, jsonBody);
    }
}
