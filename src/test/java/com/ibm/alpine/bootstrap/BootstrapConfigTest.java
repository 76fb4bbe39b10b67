/*
 * Tests BootstrapConfig.configure on a temporary install and checks server creation, the
 * precedence of property sources, explicit boot properties, location checks, the config root and
 * log clearing. The last test also exercises the helpers other components call, along with
 * BootstrapArtifact and PlatformCache. Each test starts with a props map that holds only the
 * install directory. Because configure and setSystemProperties write JVM system properties, the
 * whole property set is saved before each test and restored after it.
 */
package com.ibm.alpine.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.alpine.TestInstall;
import com.ibm.alpine.bootstrap.internal.BootstrapArtifact;
import com.ibm.alpine.bootstrap.internal.BootstrapConstants;
import com.ibm.alpine.bootstrap.internal.PlatformCache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BootstrapConfigTest {

    @TempDir
    File tmp;
    private TestInstall install;
    private Properties savedProperties;
    private final Map<String, Object> props = new HashMap<String, Object>();
    /**
     * Tests that configure a second time build a new BootstrapConfig rather than reusing this one.
     */
    private final BootstrapConfig config = new BootstrapConfig();

    @BeforeEach
    void setUp() {
        // The clone is a snapshot; setProperties in tearDown replaces the whole set, so properties
        // the test or the config added are dropped.
        savedProperties = (Properties) System.getProperties().clone();
        install = new TestInstall(tmp);
        props.put("alpine.install.dir", tmp.getPath());
    }

    @AfterEach
    void tearDown() {
        System.setProperties(savedProperties);
    }

    private File write(File file, String... lines) throws IOException {
        // Parent folders are created so files can be placed in server folders that configure has
        // not made yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    private static String dir(File f) {
        // Directory values are compared with a trailing separator, because that is the form the
        // config stores, for example ".../usr/servers/defaultServer/".
        return f.getAbsolutePath() + File.separatorChar;
    }

    @Test
    void defaultServerIsCreatedWithTheDefaultFiles() throws Exception {
        // No server name is given, so the default server is created without the create flag,
        // unlike the "other" server below.
        config.configure(props);
        File server = install.server("defaultServer");
        assertTrue(new File(server, "bootstrap.properties").isFile());
        assertEquals(new File(server, "server.cfg").toURI().toString(), config.getConfigRootURIString());
        assertEquals(dir(server), props.get("alpine.server.dir"));
    }

    @Test
    void anotherServerIsCreatedOnlyWhenAskedAndItsNameMustBeValid() {
        props.put("alpine.server.name", "other");
        // A named server that does not exist and was not asked for fails with a translated message
        // naming the server and its absolute path, and its folder is left uncreated.
        LaunchException missing = assertThrows(LaunchException.class, () -> config.configure(props));
        assertEquals(MessageFormat.format(BootstrapConstants.messages.getString("error.noExistingServer"), "other",
                                          install.server("other").getAbsolutePath()),
                     missing.getTranslatedMessage());
        assertFalse(install.server("other").exists());

        props.put("alpine.create.server", "true");
        new BootstrapConfig().configure(props);
        assertTrue(new File(install.server("other"), "server.cfg").isFile());

        // A slash in the name fails with IllegalArgumentException, which Launcher.launch turns
        // into exit status 1.
        props.put("alpine.server.name", "bad/name");
        assertThrows(IllegalArgumentException.class, () -> new BootstrapConfig().configure(props));
    }

    @Test
    void serverPropertiesMergeWithIncludesOverridesAndSymbols() throws Exception {
        File server = install.server("defaultServer");
        // The include file fills in only keys the server file lacks, so c stays "file" while d
        // comes from the include.
        write(new File(server, "bootstrap.properties"), "a=file", "b=file", "c=file", "bootstrap.include=inc.properties",
              "logdir=$(alpine.server.dir)logs", "shared.app.dir=" + new File(tmp, "apps").getPath());
        write(new File(server, "inc.properties"), "c=include", "d=include");
        props.put("a", "map");
        // Precedence checked: the map beats a system property, which beats the server file, so a
        // is "map" and b is "system".
        System.setProperty("b", "system");

        config.configure(props);
        assertEquals("map", props.get("a"));
        assertEquals("system", props.get("b"));
        assertEquals("file", props.get("c"));
        assertEquals("include", props.get("d"));
        // The $(...) symbol expands to the server directory with its separator, and a directory
        // property is made absolute and given a trailing separator.
        assertEquals(dir(server) + "logs", props.get("logdir"));
        assertEquals(dir(new File(tmp, "apps")), props.get("shared.app.dir"));
        assertFalse(props.containsKey("bootstrap.include"));
    }

    @Test
    void explicitBootPropertiesReplaceTheServersAndMayMoveItsFolder() throws Exception {
        File servers = new File(tmp, "elsewhere");
        // The explicit file replaces the server's bootstrap.properties entirely, so y is never
        // read, and its alpine.servers.dir moves the server folder.
        File explicit = write(new File(tmp, "explicit.properties"), "x=explicit", "alpine.servers.dir=" + servers.getPath());
        write(new File(install.server("defaultServer"), "bootstrap.properties"), "x=server", "y=server");
        props.put("alpine.bootprop.uri", explicit.getPath());

        config.configure(props);
        assertEquals("explicit", props.get("x"));
        assertNull(props.get("y"));
        assertEquals(dir(new File(servers, "defaultServer")), props.get("alpine.server.dir"));
        assertEquals(explicit.toURI().toString(), config.getBootPropsURIString());

        // A boot properties path that does not resolve to a file is a LocationException.
        props.put("alpine.bootprop.uri", "no-such.properties");
        assertThrows(LocationException.class, () -> new BootstrapConfig().configure(props));
    }

    @Test
    void locationsThatAreFilesAreRefused() throws Exception {
        File file = write(new File(tmp, "afile"), "x");
        props.put("shared.repo.dir", file.getPath());
        // A location property that names a file instead of a directory is refused with a
        // translated message naming the property and path.
        LocationException e = assertThrows(LocationException.class, () -> config.configure(props));
        assertEquals(MessageFormat.format(BootstrapConstants.messages.getString("error.specifiedLocation"), "shared.repo.dir", file.getAbsolutePath()),
                     e.getTranslatedMessage());
    }

    @Test
    void configRootPropertyWinsAndLocationsArePublished() throws Exception {
        File cfg = write(new File(tmp, "my.cfg"), "x");
        props.put("alpine.configroot.uri", cfg.getPath());
        config.configure(props);
        config.setSystemProperties();

        assertEquals(cfg.toURI().toString(), config.getConfigRootURIString());
        // With a config root given, no server.cfg is written into the default server.
        assertFalse(new File(install.server("defaultServer"), "server.cfg").exists());
        // setSystemProperties publishes the instance, server directory and server name as system
        // properties.
        assertEquals(dir(new File(tmp, "usr")), System.getProperty("alpine.instance.dir"));
        assertEquals(dir(install.server("defaultServer")), System.getProperty("alpine.server.dir"));
        assertEquals("defaultServer", System.getProperty("alpine.server.name"));
    }

    @Test
    void logsAreClearedWhenAsked() throws Exception {
        File logs = new File(install.server("defaultServer"), "logs");
        write(new File(logs, "old/messages.log"), "old");
        System.setProperty("com.ibm.ws.ras.logs.clear", "true");
        config.configure(props);
        assertTrue(logs.isDirectory());
        // Clearing empties the logs folder but keeps the folder itself.
        assertEquals(0, logs.list().length);
    }

    @Test
    void libraryCallsOtherComponentsMake() throws Exception {
        config.configure(props);
        File server = install.server("defaultServer");
        // printLocations(true) gives labelled lines, while false gives comma-separated key=value
        // pairs.
        assertTrue(config.printLocations(true).contains("Server workarea:  " + dir(new File(server, "workarea"))));
        assertTrue(config.printLocations(false).contains("serverDir=" + dir(server) + ","));
        assertEquals(dir(server) + "x", config.replaceSymbols("$(alpine.server.dir)x"));
        assertEquals(new File(server, "logs"), config.getServerFile("logs"));
        assertEquals(new File(server, "workarea/a"), config.getServerWorkareaFile("a"));

        BootstrapArtifact artifact = new BootstrapArtifact(config);
        File jar = install.bundle("lib.bundle", "1.0.0");
        // The jar is found only after lib is added to the search path.
        assertFalse(artifact.resolve(jar.getName()));
        config.addSearchPathElement(install.lib);
        assertTrue(artifact.resolve(jar.getName()));
        assertEquals(jar.toURI().toURL(), artifact.toURL());
        artifact.open().close();

        File cacheFile = new File(tmp, "cache/platform.cache");
        PlatformCache cache = new PlatformCache(cacheFile);
        cache.put("k", "v");
        // Stored and reloaded to check that values survive the file round trip.
        cache.store();
        PlatformCache loaded = new PlatformCache(cacheFile);
        assertEquals("v", loaded.getCachedValue("k"));
        assertTrue(loaded.testValue("k", "v"));
        assertFalse(loaded.isStale());
        // A mismatching testValue marks the cache stale and drops the cached value, as the next
        // two assertions show.
        assertFalse(loaded.testValue("k", "changed"));
        assertTrue(loaded.isStale());
        assertNull(loaded.getCachedValue("k"));
    }
}
