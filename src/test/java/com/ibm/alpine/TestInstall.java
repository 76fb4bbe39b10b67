/*
 * Builds the file layout of an install under a given root for tests: a lib folder holding bundle
 * jars, a lib/platform folder holding definition files, and paths of server folders under
 * usr/servers. Bundle jars carry only the manifest headers OSGi needs to identify them.
 */
package com.ibm.alpine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Files of a temporary install: bundle jars and definitions under its lib folder.
 */
public class TestInstall {
    public final File root;
    public final File lib;

    public TestInstall(File root) {
        this.root = root;
        this.lib = new File(root, "lib");
        // mkdirs creates both lib and lib/platform, so definitions and jars can be written without
        // further setup.
        new File(lib, "platform").mkdirs();
    }

    /** Writes lib/NAME.jar, a bundle named NAME of the given version, with extra entries. */
    public File bundle(String name, String version, String... entries) throws IOException {
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Bundle-ManifestVersion 2 is what makes an OSGi framework honour Bundle-SymbolicName and
        // Bundle-Version.
        attributes.putValue("Bundle-ManifestVersion", "2");
        attributes.putValue("Bundle-SymbolicName", name);
        attributes.putValue("Bundle-Version", version);
        File jar = new File(lib, name + ".jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            for (String entry : entries) {
                out.putNextEntry(new JarEntry(entry));
                // Each entry's content is simply its own name in UTF-8.
                out.write(entry.getBytes("UTF-8"));
            }
        }
        return jar;
    }

    /** Writes lib/platform/NAME with the given lines. */
    public File definition(String name, String... lines) throws IOException {
        File file = new File(lib, "platform/" + name);
        // An existing definition is overwritten; each line is written followed by a line
        // separator.
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    public File server(String name) {
        // Only the path is computed; nothing is created.
        return new File(root, "usr/servers/" + name);
    }
}
