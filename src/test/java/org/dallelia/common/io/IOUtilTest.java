/*
 * Checks the stream helpers of IOUtil, reading a file through FileUtil, and URI-to-URL conversion
 * through UrlUtil, including how each reports failures.
 */
package org.dallelia.common.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOUtilTest {

    @Test
    void streamsFilesAndUrls(@TempDir Path dir) throws Exception {
        assertEquals("a", IOUtil.asBufferedReader(new StringReader("a\nb")).readLine());
        BufferedReader br = new BufferedReader(new StringReader(""));
        // An already buffered reader is returned as is, not wrapped again.
        assertSame(br, IOUtil.asBufferedReader(br));

        byte[] utf8 = "é\n\nx".getBytes(StandardCharsets.UTF_8);
        // Bytes decode as UTF-8, and the blank middle line is kept as an empty string.
        assertEquals(List.of("é", "", "x"), IOUtil.readAsList(new ByteArrayInputStream(utf8)));
        boolean[] closed = {false};
        // The overridden close records the call, so the test can check that readAsString closes
        // its input.
        InputStream in = new ByteArrayInputStream(utf8) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // Unlike readAsList, the string form keeps the line breaks, the empty line included.
        assertEquals("é\n\nx", IOUtil.readAsString(in));
        assertEquals(true, closed[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copy returns the number of bytes moved, here the UTF-8 length, which counts é as two
        // bytes.
        assertEquals(utf8.length, IOUtil.copy(new ByteArrayInputStream(utf8), out));
        assertArrayEquals(utf8, out.toByteArray());

        File file = Files.write(dir.resolve("f.bin"), utf8).toFile();
        assertArrayEquals(utf8, FileUtil.readAsByteArray(file));
        // A missing file raises NoSuchFileException instead of returning null or an empty array.
        assertThrows(NoSuchFileException.class, () -> FileUtil.readAsByteArray(new File("/no")));

        assertEquals(file.toURI().toURL(), UrlUtil.toURL(file.toURI()));
        // The checked failure for an unknown URL scheme surfaces as UncheckedIOException.
        assertThrows(UncheckedIOException.class, () -> UrlUtil.toURL(URI.create("nosuchscheme:x")));
    }
}
