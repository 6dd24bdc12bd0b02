/*
 * Reads a whole file into memory as bytes through NIO, letting any IOException propagate.
 */
package org.dallelia.common.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtil {

    private FileUtil() {
    }

    public static byte[] readAsByteArray(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
