package com.valvizo.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LibraryUtil loads a native library from the context class path, or by name from java.library.path. */
class LibraryUtilTest {

    /** a library packed in a jar cannot be loaded from there, so it is looked up by name as if not found */
    @Test
    void libraryInsideAJarIsLookedUpOnTheLibraryPath(@TempDir Path dir) throws Exception {
        Path jar = dir.resolve("natives.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry(System.mapLibraryName("vzTestAgent")));
        }
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, null)) {
            Thread.currentThread().setContextClassLoader(loader);
            UnsatisfiedLinkError e = assertThrows(UnsatisfiedLinkError.class, () -> LibraryUtil.loadLibrary("vzTestAgent"));
            assertTrue(e.getMessage().contains("java.library.path"), e.getMessage());
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }
}
