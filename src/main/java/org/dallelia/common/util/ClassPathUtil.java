/*
 * Finds classpath resources through the class loader that loaded ClassPathUtil, reads
 * service-provider class names from a jar's META-INF/services entry, and reads main-section
 * manifest attributes from a jar. The overloads only turn a String or URL into a File, or a Class
 * into its name, and then funnel into getServicesNames(File, String) or getManifestAttribute(File,
 * String...). Both of those open the jar in try-with-resources, so it is closed on return and on
 * exception. No state is kept between calls.
 */
package org.dallelia.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.dallelia.common.io.IOUtil;

public class ClassPathUtil {

    private ClassPathUtil() {
    }

    public static String getResourceAsString(String name) throws IOException {
        // The stream comes from the class loader and is null when the resource is missing; it is
        // passed on to IOUtil as is.
        return IOUtil.readAsString(getResourceAsStream(name));
    }

    public static URL getResource(String name) {
        // Uses this class's own loader, not the thread context loader; ClassLoader.getResource
        // returns null when the name is not found.
        return ClassPathUtil.class.getClassLoader().getResource(name);
    }

    public static InputStream getResourceAsStream(String name) {
        return ClassPathUtil.class.getClassLoader().getResourceAsStream(name);
    }

    public static String getResourceExternalForm(String name) {
        // A missing resource yields null here rather than an exception.
        URL url = getResource(name);
        if (url != null)
            return url.toExternalForm();
        return null;
    }

    public static String getServicesName(String jarFileName, String iface) throws IOException {
        return getServicesName(new File(jarFileName), iface);
    }

    public static String getServicesName(String jarFileName, Class<?> iface) throws IOException {
        return getServicesName(new File(jarFileName), iface);
    }

    public static String getServicesName(File jarFile, Class<?> iface) throws IOException {
        return getServicesName(jarFile, iface.getName());
    }

    public static String getServicesName(File jarFile, String iface) throws IOException {
        // Returns the first listed provider, or null when the entry is absent or lists nothing.
        List<String> names = getServicesNames(jarFile, iface);
        if (ObjectUtil.isEmpty(names)) {
            return null;
        }
        return names.get(0);
    }

    public static List<String> getServicesNames(String jarFileName, String iface) throws IOException {
        return getServicesNames(new File(jarFileName), iface);
    }

    public static List<String> getServicesNames(String jarFileName, Class<?> iface) throws IOException {
        return getServicesNames(new File(jarFileName), iface);
    }

    public static List<String> getServicesNames(File jarFile, Class<?> iface) throws IOException {
        return getServicesNames(jarFile, iface.getName());
    }

    public static List<String> getServicesNames(File jarFile, String iface) throws IOException {
        try (JarFile jar = new JarFile(jarFile)) {
            // The entry name is the fully qualified interface name under META-INF/services, e.g.
            // iface "a.b.Service" looks up "META-INF/services/a.b.Service"; with no such entry the
            // result is null, not an empty list.
            JarEntry entry = jar.getJarEntry("META-INF/services/" + iface);
            if (entry == null) {
                return null;
            }
            // The entry stream is closed before the jar that owns it.
            try (InputStream input = jar.getInputStream(entry)) {
                return IOUtil.readAsList(input);
            }
        }
    }

    // ----------------------------------------------------------------------
    // Jar dependent function
    // ----------------------------------------------------------------------
    public static URL getJarURL(Class<?> clazz) {
        // This gives the location the class was loaded from, a jar file or a class directory.
        return clazz.getProtectionDomain().getCodeSource().getLocation();
    }

    /**
     * Program-Class is tried before Main-Class by getEntrypointClassFromJar.
     */
    private static final String MANIFEST_ATTRIBUTE_PROGRAM_CLASS = "Program-Class";
    private static final String MANIFEST_ATTRIBUTE_MAIN_CLASS = "Main-Class";

    public static String getEntrypointClassFromJar(URL jarFile) throws IOException,
            URISyntaxException {
        // toURI throws URISyntaxException for a URL that is not a valid URI, and File(URI) accepts
        // only a file URI.
        return getEntrypointClassFromJar(new File(jarFile.toURI()));
    }

    public static String getEntrypointClassFromJar(String jarFileName) throws IOException {
        return getEntrypointClassFromJar(new File(jarFileName));
    }

    public static String getEntrypointClassFromJar(File jarFile) throws IOException {
        // Order decides the winner: when both attributes are present, Program-Class is returned.
        return getManifestAttribute(jarFile, MANIFEST_ATTRIBUTE_PROGRAM_CLASS, MANIFEST_ATTRIBUTE_MAIN_CLASS);
    }

    public static String getMainClassFromJar(URL jarFile) throws IOException,
            URISyntaxException {
        return getMainClassFromJar(new File(jarFile.toURI()));
    }

    public static String getMainClassFromJar(String jarFileName) throws IOException {
        return getMainClassFromJar(new File(jarFileName));
    }

    public static String getMainClassFromJar(File jarFile) throws IOException {
        return getManifestAttribute(jarFile, MANIFEST_ATTRIBUTE_MAIN_CLASS);
    }

    public static String getManifestAttribute(URL jarFile, String... attributeNames) throws IOException,
            URISyntaxException {
        return getManifestAttribute(new File(jarFile.toURI()), attributeNames);
    }

    public static String getManifestAttribute(String jarFilename, String... attributeNames) throws IOException {
        return getManifestAttribute(new File(jarFilename), attributeNames);
    }

    /**
     * Names are tried in the order given and the first non-null value is returned; null comes back
     * when none is present or no names are passed, while a jar without a manifest throws instead.
     */
    public static String getManifestAttribute(File jarFile, String... attributeNames) throws IOException {
        try (JarFile jar = new JarFile(jarFile)) {
            Manifest manifest = jar.getManifest();
            if (manifest == null) {
                throw new RuntimeException("No manifest found in jar file " + jarFile);
            }

            Attributes attributes = manifest.getMainAttributes();
            for (String attributeName : attributeNames) {
                String className = attributes.getValue(attributeName);
                if (className != null) {
                    return className;
                }
            }
            return null;
        }
    }
}
