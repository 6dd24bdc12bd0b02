/*
 * Compiles a one-class source with the system Java compiler into a temporary directory, then loads
 * and runs it through FileClassLoader from two forms of the directory URL. The test needs a JDK,
 * since getSystemJavaCompiler gives no compiler on a runtime without one.
 */
package org.dallelia.common.javac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileClassLoaderTest {

    @Test
    void loadsCompiledClassesFromADirectory(@TempDir Path dir) throws Exception {
        Path src = Files.createDirectories(dir.resolve("src/p")).resolve("Hi.java");
        Files.writeString(src, "package p; public class Hi { public static String hi() { return \"hi\"; } }");
        Path classes = Files.createDirectories(dir.resolve("classes"));
        // run returns 0 only when compilation succeeds, so a failure here means the classes
        // directory is empty.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", classes.toString(), src.toString()));

        // a directory URL goes through URLClassLoader; one without the trailing slash is read as
        // a file root by the fallback (FileUtil.readAsByteArray)
        for (URL url : new URL[]{classes.toUri().toURL(), new URL("file:" + classes)}) {
            FileClassLoader loader = new FileClassLoader(url);
            Class<?> hi = loader.loadClass("p.Hi");
            // The static method is called reflectively with a null target and must return the
            // string compiled into it.
            assertEquals("hi", hi.getMethod("hi").invoke(null));
            // A second load must give the identical Class, so the loader does not define a class
            // twice.
            assertSame(hi, loader.loadClass("p.Hi"));
            // A class absent from the directory must end in ClassNotFoundException on both URL
            // forms.
            assertThrows(ClassNotFoundException.class, () -> loader.loadClass("p.Nope"));
        }
    }
}
