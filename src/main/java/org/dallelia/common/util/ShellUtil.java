package org.dallelia.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dallelia.common.io.IOUtil;

public final class ShellUtil {

    private ShellUtil() {
    }

    /**
     * Runs each command through the shell (sh -c, or cmd /c on Windows), one after another, and
     * returns the lines they print on stdout. A non-zero exit code does not throw.
     */
    public static List<String> exec(String[] cmds) throws IOException, InterruptedException {
        List<String> lines = new ArrayList<>();
        for (String cmd : cmds) {
            Process process = new ProcessBuilder(SystemUtil.isWindows()
                    ? new String[]{"cmd", "/c", cmd}
                    : new String[]{"sh", "-c", cmd})
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            // Stdout is drained before waitFor, so a command that prints more than the pipe buffer
            // holds cannot stall. Stderr goes to DISCARD for the same reason.
            try (InputStream in = process.getInputStream()) {
                lines.addAll(IOUtil.readAsList(in));
            }
            // Exit codes are ignored.
            process.waitFor();
        }
        return lines;
    }
}
