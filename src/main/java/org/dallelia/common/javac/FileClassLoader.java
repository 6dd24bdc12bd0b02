/*
 * Loads classes through an inner URLClassLoader over the given URLs and, when that fails, reads
 * the .class file directly from each file: URL, treated as a directory, and defines it in this
 * loader. The inherited parent-first lookup runs before findClass, so findClass is reached only
 * after the parent fails.
 */
package org.dallelia.common.javac;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.dallelia.common.io.FileUtil;

public class FileClassLoader extends ClassLoader {
    private final URLClassLoader urlClassLoader;
    /**
     * Only file: URLs, kept in the given order, are used for the direct .class lookup; other
     * protocols are served only by urlClassLoader.
     */
    private final List<URL> fileUrls;

    public FileClassLoader(List<URL> urls, ClassLoader parent) {
        this(urls.toArray(new URL[0]), parent);
    }

    public FileClassLoader(URL... urls) {
        this(urls, Thread.currentThread().getContextClassLoader());
    }

    public FileClassLoader(URL[] urls, ClassLoader parent) {
        super(parent);
        this.urlClassLoader = new URLClassLoader(urls, parent);
        this.fileUrls = Arrays.stream(urls)
                .filter(url -> url.getProtocol().equalsIgnoreCase("file"))
                .collect(Collectors.toList());
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return urlClassLoader.loadClass(name);
        } catch (ClassNotFoundException e) {
            // Example: com.a.B becomes com/a/B.class, resolved under each directory in turn; the
            // first existing file wins.
            String path = name.replace('.', '/').concat(".class");
            for (URL fileUrl : fileUrls) {
                // A read failure skips to the next directory instead of failing the lookup.
                try {
                    File file = new File(fileUrl.getFile(), path);
                    if (!file.exists()) continue;
                    byte[] fileContent = FileUtil.readAsByteArray(file);
                    // The class is defined by this loader, not by urlClassLoader.
                    return defineClass(name, fileContent, 0, fileContent.length);
                } catch (IOException ignore) {
                }
            }
            throw new ClassNotFoundException(name);
        }
    }
}
