package org.dallelia.common.util;

import java.io.IOException;
import java.util.List;

/**
 * jvm and os properties, fetching, and some system operations
 *
 * <pre>
 * Example:
 *   SystemUtil.isWindows()
 *   SystemUtil.isLinux()
 *   SystemUtil.openUrl("https://www.google.com")
 *   SystemUtil.getProperty("os.name", "unknown")
 * </pre>
 */
public final class SystemUtil {
    private SystemUtil() {
    }

    /**
     * get system property, as the typed value if exist,
     * or the default value if no such property.
     * <p>
     * Note: if the property value can't parse to expected type,
     * a {@link NumberFormatException} will be raised.
     *
     * @param key          the property key
     * @param defaultValue the default value
     * @return the typed value or the default value
     */
    public static int getProperty(String key, int defaultValue) {
        // An absent key gives the default. A present but unparsable value, including an empty one,
        // throws NumberFormatException.
        String value = System.getProperty(key);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public static long getProperty(String key, long defaultValue) {
        String value = System.getProperty(key);
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    public static double getProperty(String key, double defaultValue) {
        String value = System.getProperty(key);
        return value != null ? Double.parseDouble(value) : defaultValue;
    }

    public static boolean getProperty(String key, boolean defaultValue) {
        String value = System.getProperty(key);
        // Only the exact strings true, false, 1 and 0 are accepted. Anything else throws
        // IllegalArgumentException.
        return value != null ? parseBool(value) : defaultValue;
    }

    public static String getProperty(String key, String defaultValue) {
        String v = System.getProperty(key);
        return v != null ? v : defaultValue;
    }

    /**
     * like the above, but get system env, then convert it to the typed value
     * if exist, or the default value if no such env var.
     */
    public static int getEnv(String key, int defaultValue) {
        String value = System.getenv(key);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public static long getEnv(String key, long defaultValue) {
        String value = System.getenv(key);
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    public static double getEnv(String key, double defaultValue) {
        String value = System.getenv(key);
        return value != null ? Double.parseDouble(value) : defaultValue;
    }

    public static boolean getEnv(String key, boolean defaultValue) {
        String value = System.getenv(key);
        return value != null ? parseBool(value) : defaultValue;
    }

    public static String getEnv(String key, String defaultValue) {
        String value = System.getenv(key);
        return value != null ? value : defaultValue;
    }

    /**
     * like the above, but it get system env,
     * or system property, if no such env var,
     * then convert it to typed value if exist,
     * or the default value if no such property.
     */
    public static int getEnvOrProperty(String envKey, String propertyKey, int defaultValue) {
        // A set env var wins even when the property exists. If the env value fails to parse, the
        // call throws and does not fall back to the property.
        String value = System.getenv(envKey);
        return value != null ? Integer.parseInt(value) : getProperty(propertyKey, defaultValue);
    }

    public static long getEnvOrProperty(String envKey, String propertyKey, long defaultValue) {
        String value = System.getenv(envKey);
        return value != null ? Long.parseLong(value) : getProperty(propertyKey, defaultValue);
    }

    public static double getEnvOrProperty(String envKey, String propertyKey, double defaultValue) {
        String value = System.getenv(envKey);
        return value != null ? Double.parseDouble(value) : getProperty(propertyKey, defaultValue);
    }

    public static boolean getEnvOrProperty(String envKey, String propertyKey, boolean defaultValue) {
        String value = System.getenv(envKey);
        return value != null ? parseBool(value) : getProperty(propertyKey, defaultValue);
    }

    public static String getEnvOrProperty(String envKey, String propertyKey, String defaultValue) {
        String value = System.getenv(envKey);
        return value != null ? value : getProperty(propertyKey, defaultValue);
    }

    // parse non-null string to bool
    // only 4 cases:  true/false, 1/0
    private static boolean parseBool(String value) {
        // The match is case-sensitive, so "TRUE" is rejected.
        if ("true".equals(value) || "1".equals(value)) {
            return true;
        } else if ("false".equals(value) || "0".equals(value)) {
            return false;
        } else {
            throw new IllegalArgumentException("no a bool: " + value);
        }
    }

    // in string style, a single quote will escape any chars but itself,
    // so single quotes in the value are escaped by escapeSingleQuoted
    private static final String browser_url_cmd =
            "google-chrome '$1' || " +
                    "firefox '$1' || " +
                    "mozilla '$1' || " +
                    "epiphany '$1' || " +
                    "konqueror '$1' || " +
                    "netscape '$1' || " +
                    "opera '$1' || " +
                    "links '$1' || " +
                    "lynx '$1'";

    // escape a value to be placed inside single quotes in a shell command
    private static String escapeSingleQuoted(String value) {
        // Closes the quote, adds an escaped quote, then reopens. For example, a'b becomes a'\''b.
        return value == null ? null : value.replace("'", "'\\''");
    }

    /**
     * Opens URL in the user's default browser used in all platforms.
     *
     * @param url url
     * @throws IOException on exception
     */
    public static void openUrl(String url) throws IOException {
        Runtime rt = Runtime.getRuntime();

        if (isWindows()) {
            // The array form passes the url as a single argument, so no shell parses it.
            rt.exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", url});
        } else if (isMac()) {
            rt.exec(new String[]{"open", url});
        } else if (isUnix()) {
            // Every $1 is replaced. The shell tries each browser in turn until one exits with
            // success.
            String cmd = browser_url_cmd.replace("$1", escapeSingleQuoted(url));
            rt.exec(new String[]{"sh", "-c", cmd});
        } else {
            throw new UnsupportedOperationException("open url is unimplemented for unknown os " + os);
        }
    }

    /**
     * get full name of given user
     *
     * @param username username
     * @return user gecos
     * @implNote // unix:     "getent passwd $USER | cut -d':' -f5 | cut -d',' -f1"
     * // macos:    "dscacheutil -q user | grep -A6 'name: $USER' | grep gecos | cut -d':' -f2 | awk '{$1=$1}; 1'"
     */
    public static String getFullName(String username) throws IOException {
        String cmd;
        if (isUnix()) {
            // The result is used only when the pipeline prints exactly one line.
            cmd = "getent passwd '" + escapeSingleQuoted(username) + "' | cut -d':' -f5 | cut -d',' -f1";
        } else if (isMac()) {
            cmd = "dscacheutil -q user | grep -A6 'name: " + escapeSingleQuoted(username)
                    + "' | grep gecos | cut -d':' -f2 | awk '{$1=$1}; 1'";
        } else {
            return null;
        }
        try {
            List<String> res = ShellUtil.exec(new String[]{cmd});
            if (res.size() != 1) {
                return null;
            }
            return res.get(0).trim();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    /* Case sensitive matching to check for OS
     */
    private static final String os = System.getProperty("os.name");
    /**
     * Android reports a Linux os.name, so is_linux excludes it.
     */
    private static final boolean is_android = "Dalvik".equals(System.getProperty("java.vm.name"));
    private static final boolean is_ios = os.startsWith("iOS");
    private static final boolean is_windows = os.startsWith("Windows");
    private static final boolean is_mac = os.startsWith("Mac");
    private static final boolean is_linux = os.startsWith("Linux") && !is_android;
    private static final boolean is_solaris = os.startsWith("SunOS");

    // checks the current operating system
    public static boolean isLinux() {
        return is_linux;
    }

    // checks the current operating system
    public static boolean isMac() {
        return is_mac;
    }

    // checks the current operating system
    public static boolean isWindows() {
        return is_windows;
    }

    // checks the current operating system
    public static boolean isSolaris() {
        return is_solaris;
    }

    // checks the current operating system
    public static boolean isUnix() {
        // Only Linux and Solaris count as Unix here. Mac and Android are not included.
        return is_linux || is_solaris;
    }

    // checks the current operating system
    public static boolean isAndroid() {
        return is_android;
    }

    // checks the current operating system
    public static boolean isIOS() {
        return is_ios;
    }

}
