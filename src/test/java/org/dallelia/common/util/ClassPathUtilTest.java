/*
 * Builds jars in a JUnit temporary directory and reads them back through ClassPathUtil. It checks
 * provider names from META-INF/services/<interface>, the entry-point class from the manifest, and
 * classpath resources read as text.
 */
package org.dallelia.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Driver;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassPathUtilTest {

    /**
     * Writes a jar with the given manifest, or none when null, plus an optional services entry for
     * java.sql.Driver that lists provider names one per line. try-with-resources closes the
     * stream, so the jar is complete before it is read.
     */
    static File jar(Path dir, String name, Manifest manifest, String services) throws Exception {
        File file = dir.resolve(name).toFile();
        try (JarOutputStream out = manifest == null ? new JarOutputStream(new FileOutputStream(file))
                : new JarOutputStream(new FileOutputStream(file), manifest)) {
            if (services != null) {
                out.putNextEntry(new JarEntry("META-INF/services/" + Driver.class.getName()));
                out.write(services.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    void jarServicesAndManifest(@TempDir Path dir) throws Exception {
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.put(Attributes.Name.MAIN_CLASS, "a.Main");
        File jar = jar(dir, "with.jar", manifest, "a.B\na.C\n");
        assertEquals(List.of("a.B", "a.C"), ClassPathUtil.getServicesNames(jar, Driver.class));
        // getServicesName takes a path string and returns the first listed provider, and an
        // interface with no services entry gives null.
        assertEquals("a.B", ClassPathUtil.getServicesName(jar.getPath(), Driver.class));
        assertNull(ClassPathUtil.getServicesNames(jar, "no.Such"));
        assertEquals("a.Main", ClassPathUtil.getEntrypointClassFromJar(jar));
        // The same Manifest object is reused, so p.jar carries both Program-Class and Main-Class,
        // and Program-Class wins.
        main.putValue("Program-Class", "a.Program");
        assertEquals("a.Program", ClassPathUtil.getEntrypointClassFromJar(jar(dir, "p.jar", manifest, null)));

        File bare = jar(dir, "bare.jar", null, "x.Y");
        // A jar written without a manifest makes getMainClassFromJar throw.
        RuntimeException e = assertThrows(RuntimeException.class, () -> ClassPathUtil.getMainClassFromJar(bare));
        assertTrue(e.getMessage().startsWith("No manifest found in jar file "), e.getMessage());
    }

    @Test
    void resources() throws Exception {
        // This test's own class file is read as a resource, and the method name stored in its
        // bytes satisfies contains; a missing resource gives null.
        String self = ClassPathUtilTest.class.getName().replace('.', '/') + ".class";
        assertTrue(ClassPathUtil.getResourceAsString(self).contains("jarServicesAndManifest"));
        assertNull(ClassPathUtil.getResourceAsString("no/such/resource.txt"));
    }
}
