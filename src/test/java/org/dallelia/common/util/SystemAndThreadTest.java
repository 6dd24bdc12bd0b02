/*
 * Checks that SystemUtil reads typed system properties with defaults and, on Linux, looks up a
 * user's full name, and that ThreadUtil makes named daemon threads, a pool that runs overflow
 * tasks on the caller, and reports the calling class and method. Environment-dependent checks are
 * skipped through assumptions rather than failed.
 */
package org.dallelia.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SystemAndThreadTest {

    @Test
    void typedPropertiesAndFullName() throws Exception {
        // A missing key yields the default, whose type (int here) sets the result type.
        assertEquals(5, SystemUtil.getProperty("no.such.key", 5));
        System.setProperty("t.b", "yes");
        try {
            // The boolean default makes "yes" parse as a boolean, and the rejection message
            // carries the raw value.
            assertEquals("no a bool: yes", assertThrows(IllegalArgumentException.class,
                    () -> SystemUtil.getProperty("t.b", false)).getMessage());
        } finally {
            // Cleared in finally so the property cannot leak into other tests.
            System.clearProperty("t.b");
        }

        // getFullName runs a shell pipeline through ShellUtil and keeps a single output line
        assumeTrue(SystemUtil.isLinux() && Files.isReadable(Path.of("/etc/passwd")));
        assertNull(SystemUtil.getFullName("no-such-user-x9"));
        List<String> rootLines = Files.readAllLines(Path.of("/etc/passwd")).stream()
                .filter(l -> l.contains("root")).collect(Collectors.toList());
        // A substring match can hit several accounts; with more than one line the expected name
        // would be ambiguous, so the check is skipped.
        assumeTrue(rootLines.size() == 1);
        // The expected name is the fifth colon field cut at its first comma, e.g.
        // "root:x:0:0:root:/root:/bin/bash" gives "root".
        assertEquals(rootLines.get(0).split(":")[4].split(",")[0], SystemUtil.getFullName("root"));
    }

    @Test
    void threadFactoryAndCallerRunsPool() throws Exception {
        Thread t = ThreadUtil.newThreadFactory("w", true).newThread(() -> { });
        assertEquals("w", t.getName());
        assertTrue(t.isDaemon());
        assertThrows(IllegalArgumentException.class, () -> ThreadUtil.newCallerRunsThreadPool(-1));

        ExecutorService pool = ThreadUtil.newCallerRunsThreadPool(1);
        CountDownLatch release = new CountDownLatch(1);
        Thread[] ranOn = new Thread[1];
        // the one worker is busy, so the second task runs on the calling thread
        pool.submit(() -> release.await(5, TimeUnit.SECONDS));
        pool.execute(() -> ranOn[0] = Thread.currentThread());
        release.countDown();
        // No wait is needed here, since execute ran the task on this thread before returning.
        assertEquals(Thread.currentThread(), ranOn[0]);
        pool.shutdown();
        // True only if the blocked first task finished within the timeout.
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));

        // the caller of the method that asks, not the thread's entry point
        assertEquals(SystemAndThreadTest.class.getName() + ":threadFactoryAndCallerRunsPool", askCaller());
    }

    private static String askCaller() {
        return ThreadUtil.getCallerClassName() + ":" + ThreadUtil.getCallerMethodName();
    }
}
