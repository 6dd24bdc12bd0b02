/*
 * Opens a JDBC connection, hands it to a caller-supplied callback and closes it, optionally
 * loading the driver from separate jars. The overloads funnel into one core method: user/password
 * pairs become Properties, and a URL list becomes a URLClassLoader that lives only for that call.
 * parseJarPaths turns file and directory strings into the URL list the jar-based overloads take.
 */
package org.dallelia.common.sql;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.dallelia.common.function.IConsumer;
import org.dallelia.common.io.UrlUtil;
import org.dallelia.common.util.ObjectUtil;
import org.dallelia.common.util.ReflectUtil;

public class DriverUtil {

    /**
     * @param driverJarPath driver jar file, url or directories
     */
    public static void runIsolated(String url,
                                   String user,
                                   String password,
                                   List<URL> driverJarPath,
                                   String driverClass,
                                   IConsumer<Connection, ?> callback
    ) throws Exception {
        Properties props = new Properties();
        // Only values ObjectUtil.isNotEmpty accepts are added, so a blank user or password leaves
        // its key out of the properties entirely.
        if (ObjectUtil.isNotEmpty(user)) {
            props.put("user", user);
        }
        if (ObjectUtil.isNotEmpty(password)) {
            props.put("password", password);
        }
        runIsolated(url, props, driverJarPath, driverClass, callback);
    }

    /**
     * @param driverJarPath driver jar file, url or directories
     */
    public static void runIsolated(String url,
                                   Properties props,
                                   List<URL> driverJarPath,
                                   String driverClass,
                                   IConsumer<Connection, ?> callback
    ) throws Exception {
        // The inner connection closes before this loader does, and classes loaded from these jars
        // should not be used once the callback returns.
        try (URLClassLoader urlClassLoader = new URLClassLoader(driverJarPath.toArray(new URL[0]))) {
            runIsolated(url, props, urlClassLoader, driverClass, callback);
        }
    }

    public static void runIsolated(String url,
                                   String user,
                                   String password,
                                   ClassLoader classLoader,
                                   String driverClass,
                                   IConsumer<Connection, ?> callback
    ) throws Exception {
        Properties props = new Properties();
        if (ObjectUtil.isNotEmpty(user)) {
            props.put("user", user);
        }
        if (ObjectUtil.isNotEmpty(password)) {
            props.put("password", password);
        }
        runIsolated(url, props, classLoader, driverClass, callback);
    }

    public static void runIsolated(String url,
                                   Properties props,
                                   ClassLoader classLoader,
                                   String driverClass,
                                   IConsumer<Connection, ?> callback
    ) throws Exception {
        // With no loader, DriverManager picks a driver that is already registered for the URL, and
        // driverClass is ignored.
        if (classLoader == null) {
            try (Connection connection = DriverManager.getConnection(url, props)) {
                callback.accept(connection);
            }
            return;
        }
        // swap the context class loader while the isolated driver is in use
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            // Set before the driver class loads so driver code that looks up classes or resources
            // through the context loader sees its own jars.
            Thread.currentThread().setContextClassLoader(classLoader);
            Class<?> driverCls = classLoader.loadClass(driverClass);
            // The driver is used directly rather than through DriverManager; per JDBC, connect
            // returns null for a URL it does not handle, and the callback would then get null.
            Driver driver = (Driver) ReflectUtil.newInstance(driverCls);
            try (Connection connection = driver.connect(url, props)) {
                callback.accept(connection);
            }
        } finally {
            // Runs even when loading, instantiation, connect or the callback throws, so the thread
            // never keeps the isolated loader.
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Regular files are added whatever their extension, while directories add only their direct
     * .jar entries, with no recursion; for example ["lib", "x.jar"], where lib holds a.jar and
     * b.txt, yields URLs for lib/a.jar and x.jar.
     */
    public static List<URL> parseJarPaths(List<String> driverPaths) throws IOException {
        List<URL> urls = new ArrayList<>();
        for (String driverPath : driverPaths) {
            Path path = Paths.get(driverPath);
            // Any missing entry aborts the whole call, so no partial list is returned.
            if (!Files.exists(path)) throw new FileNotFoundException(driverPath);
            if (Files.isRegularFile(path)) {
                urls.add(path.toUri().toURL());
                continue;
            } else if (!Files.isDirectory(path)) {
                throw new FileNotFoundException(driverPath + " exists but neither a dir or file");
            }
            try (Stream<Path> files = Files.list(path)) {
                files
                    .map(Path::toUri)
                    .filter(it -> it.getPath().endsWith(".jar"))
                    .map(UrlUtil::toURL)
                    .forEach(urls::add);
            }
        }
        return urls;
    }
}
