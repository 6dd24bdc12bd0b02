/*
 * Converts a URI to a URL, rethrowing MalformedURLException as an UncheckedIOException so callers
 * need no checked exception handling.
 */
package org.dallelia.common.io;

import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public final class UrlUtil {

    private UrlUtil() {
    }

    public static URL toURL(URI uri) {
        try {
            return uri.toURL();
        } catch (MalformedURLException e) {
            throw new UncheckedIOException(e);
        }
    }
}
