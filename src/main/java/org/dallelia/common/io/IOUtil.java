package org.dallelia.common.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

public final class IOUtil {

    private IOUtil() {
    }

    /**
     * All bytes of the stream as UTF-8; the stream is closed. A null stream gives null.
     */
    public static String readAsString(InputStream in) {
        if (in == null) return null;
        try (InputStream input = in) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The UTF-8 lines of the stream, one element a line.
     */
    public static List<String> readAsList(InputStream in) {
        // Unlike readAsString, this leaves the stream open and does not accept null. A read
        // failure surfaces as UncheckedIOException from lines().
        return asBufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .lines()
                .collect(Collectors.toList());
    }

    /**
     * Copies all bytes; closes neither stream.
     */
    public static long copy(InputStream in, OutputStream out) {
        try {
            // Returns the number of bytes copied. Both streams stay open, and a read or write
            // failure is rethrown unchecked.
            return in.transferTo(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static BufferedReader asBufferedReader(Reader reader) {
        // A BufferedReader is returned as is, so there is only one buffer and the caller's reader
        // keeps its position.
        if (reader instanceof BufferedReader) return (BufferedReader) reader;
        return new BufferedReader(reader);
    }
}
