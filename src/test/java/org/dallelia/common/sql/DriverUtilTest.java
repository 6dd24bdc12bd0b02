/*
 * Checks that DriverUtil loads a JDBC driver from jar files outside the test class path.
 * parseJarPaths expands a directory into the URLs of its jars, keeps a file path as given, and
 * fails on a missing path. runIsolated opens a connection through a URLClassLoader over those URLs
 * and makes it the context class loader while the callback runs. Afterwards it restores the
 * caller's loader, also when the driver class cannot be found.
 */
package org.dallelia.common.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs in its own surefire execution with H2 left off the class path; the H2 jar is copied to
 * target/drivers before the tests.
 */
class DriverUtilTest {

    /**
     * Loaded by name only; this class never references H2 types directly.
     */
    static final String H2 = "org.h2.Driver";

    @Test
    void runsDriverFromJar() throws Exception {
        // Confirms H2 really is absent from the normal class path, so any success below must come
        // from the jar.
        assertThrows(ClassNotFoundException.class, () -> Class.forName(H2));
        // A directory entry is expanded to the jars inside it, and target/drivers holds one.
        List<URL> urls = DriverUtil.parseJarPaths(List.of("target/drivers"));
        assertEquals(1, urls.size());
        assertTrue(urls.get(0).getPath().endsWith(".jar"));

        // Saved to show that runIsolated puts the caller's loader back after the callback.
        ClassLoader caller = Thread.currentThread().getContextClassLoader();
        List<Object> seen = new ArrayList<>();
        DriverUtil.runIsolated("jdbc:h2:mem:x", "sa", "", urls, H2, conn -> {
            // Recorded inside the callback, where the context loader is the isolated
            // URLClassLoader.
            seen.add(Thread.currentThread().getContextClassLoader());
            // JdbcUtil works on the isolated connection like on any other and lists H2's two
            // schemas.
            seen.add(JdbcUtil.getDatabases(conn));
        });
        assertInstanceOf(URLClassLoader.class, seen.get(0));
        assertEquals(List.of("INFORMATION_SCHEMA", "PUBLIC"), seen.get(1));
        assertSame(caller, Thread.currentThread().getContextClassLoader());

        // a file is taken as is, whatever its name
        assertEquals(urls, DriverUtil.parseJarPaths(List.of(urls.get(0).getPath())));
    }

    @Test
    void failsOnMissingJarOrDriver() throws Exception {
        FileNotFoundException missing = assertThrows(FileNotFoundException.class,
            () -> DriverUtil.parseJarPaths(List.of("missing/driver.jar")));
        // The message is the path exactly as it was given.
        assertEquals("missing/driver.jar", missing.getMessage());

        ClassLoader caller = Thread.currentThread().getContextClassLoader();
        List<URL> urls = DriverUtil.parseJarPaths(List.of("target/drivers"));
        // A driver class missing from the jar raises ClassNotFoundException, and the context
        // loader is still restored afterwards.
        assertThrows(ClassNotFoundException.class, () -> DriverUtil.runIsolated("jdbc:h2:mem:x", "sa", "",
            urls, "org.h2.NoSuchDriver", conn -> {}));
        assertSame(caller, Thread.currentThread().getContextClassLoader());

        // without a loader DriverManager is asked, and it knows no H2 here
        assertThrows(SQLException.class, () -> DriverUtil.runIsolated("jdbc:h2:mem:x", "sa", "",
            (ClassLoader) null, H2, conn -> {}));
    }
}
