package org.dallelia.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.dallelia.common.io.IOUtil;

public final class ShellUtil {

    private ShellUtil() {
    }

    /**
     * Runs each command through the shell (sh -c, or cmd /c on Windows), one after another, and
     * returns the lines they print on stdout. A non-zero exit code does not throw.
     */
    public static List<String> exec(String[] cmds) throws IOException, InterruptedException {
        boolean windows = System.getProperty("os.name", "").startsWith("Windows");
        List<String> lines = new ArrayList<>();
        for (String cmd : cmds) {
            Process process = new ProcessBuilder(windows
                    ? new String[]{"cmd", "/c", cmd}
                    : new String[]{"sh", "-c", cmd})
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            try (BufferedReader reader = IOUtil.asBufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                lines.addAll(reader.lines().collect(Collectors.toList()));
            }
            process.waitFor();
        }
        return lines;
    }
}
