/*
 * Unit tests for choosing a framework configurator and for how Felix and Equinox configurators
 * rewrite a BootstrapConfig whose install directory is a temporary folder. setUp snapshots the
 * system properties, and tearDown restores them so a change made during one test cannot reach the
 * next. Console checks look at the keys left after configure and at whether a console definition
 * is found on the search path.
 */
package com.ibm.alpine.launch.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.alpine.TestInstall;
import com.ibm.alpine.bootstrap.BootstrapConfig;
import com.ibm.alpine.bootstrap.internal.BootstrapConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrameworkConfiguratorTest {

    @TempDir
    File tmp;
    private TestInstall install;
    private Properties savedProperties;
    private final BootstrapConfig config = new BootstrapConfig();

    @BeforeEach
    void setUp() {
        // A cloned copy, so later changes to the live properties do not alter the snapshot.
        savedProperties = (Properties) System.getProperties().clone();
        install = new TestInstall(tmp);
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("alpine.install.dir", tmp.getPath());
        // Points the install directory at the temp folder, so server and workarea paths resolve
        // under it.
        config.configure(props);
    }

    @AfterEach
    void tearDown() {
        System.setProperties(savedProperties);
    }

    @Test
    void felixIsFoundOnTheClassPathAndNoKnownFrameworkIsAnError() {
        ReflectedLauncher launcher = new ReflectedLauncher();
        // The test class loader has Felix on its class path, so the Felix configurator is chosen.
        assertTrue(launcher.getFrameworkConfigurator(getClass().getClassLoader(), config) instanceof FelixFrameworkConfigurator);
        RuntimeException e = assertThrows(RuntimeException.class,
                                          () -> launcher.getFrameworkConfigurator(new URLClassLoader(new URL[0], null), config));
        assertTrue(e.getCause() instanceof InstantiationException);
    }

    @Test
    void equinoxStorageIsTheWorkareaAndItsCleanFlagCleansTheFramework() {
        config.put("osgi.clean", "true");
        FrameworkConfigurator configurator = new EquinoxFrameworkConfigurator();
        configurator.configure(config);
        // With a null name the workarea directory itself is returned; Equinox must use it for both
        // its storage and its configuration area.
        String workarea = config.getServerWorkareaFile(null).getAbsolutePath();
        assertEquals(workarea, config.get("org.osgi.framework.storage"));
        assertEquals(workarea, config.get("osgi.configuration.area"));
        assertTrue(configurator.checkCleanProperties(config));
    }

    @Test
    void sshMovesTheConsolePortAndProvisionsItsConsoleDefinition() throws Exception {
        config.put("osgi.console", "5555");
        config.put("osgi.console.protocol", "ssh");
        FrameworkConfigurator configurator = new FelixFrameworkConfigurator();
        configurator.configure(config);
        // With the ssh protocol the console value moves to the port key, and both osgi.console and
        // the telnet port stay unset.
        assertEquals("5555", config.get("osgi.console.port"));
        assertNull(config.get("osgi.console"));
        assertNull(config.get("osgi.shell.telnet.port"));

        config.addSearchPathElement(install.lib);
        // No console definition exists yet, so none is returned; adding the install lib to the
        // search path is what lets the next lookup find the file.
        assertNull(configurator.getConsoleArtifact(config));
        File definition = install.definition("alpine-console-SSH.blst", "ssh.jar=3");
        assertEquals(definition, configurator.getConsoleArtifact(config).toFile());
    }

    @Test
    void unknownConsoleProtocolIsReportedAndKeepsTelnet() {
        config.put("osgi.console", "5555");
        config.put("osgi.console.protocol", "carrier-pigeon");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream savedOut = System.out;
        // Captures standard output to read the error message, and the finally block restores the
        // stream even if configure throws.
        System.setOut(new PrintStream(out, true));
        FrameworkConfigurator configurator = new FelixFrameworkConfigurator();
        try {
            configurator.configure(config);
        } finally {
            System.setOut(savedOut);
        }
        assertTrue(out.toString().contains(MessageFormat.format(BootstrapConstants.messages.getString("error.unknown.console.protocol"), "carrier-pigeon")));
        // An unknown protocol falls back to telnet, so the port goes to the telnet key and never
        // reaches the framework properties.
        assertEquals("5555", config.get("osgi.shell.telnet.port"));
        assertFalse(config.getFrameworkProperties().containsKey("osgi.console.port"));
        assertNull(configurator.getConsoleArtifact(config));
    }
}
