/*
 * Runs the built bootstrap jar in a separate JVM against a temporary install and checks what it
 * prints and the status it exits with. setUp copies the built jars into the install's lib
 * directory and writes framework and kernel definitions with a test.kernel bundle. Each test then
 * calls start with its own java arguments. start drains the merged output into one shared buffer
 * on a daemon thread. waitFor polls that buffer for a message, and exitStatus waits for the
 * process to end. Expected texts come from the same resource bundles the launcher prints from, so
 * a reworded message does not break the checks.
 */
package com.ibm.alpine.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.alpine.TestInstall;
import com.ibm.alpine.bootstrap.internal.BootstrapConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launcher run as a user runs it, in its own JVM, on a temporary install made from the built
 * layout with its own definitions.
 */
class LauncherIT {

    private static final File BUILT_LIB = new File("target/alpine/lib");
    /**
     * Keeps only the audit message's text before its first placeholder, so it can be found in
     * output whatever values are formatted in; "\\{" escapes the brace for the regex, and a
     * message without a placeholder is kept whole.
     */
    private static final String KERNEL_STARTED = BootstrapConstants.messages.getString("audit.kernelStartTime").split("\\{")[0];

    @TempDir
    File tmp;
    private TestInstall install;
    /**
     * A StringBuffer because the reader thread appends while the test thread reads; it is never
     * cleared, so when one test starts several processes, later checks search the output of all of
     * them.
     */
    private final StringBuffer output = new StringBuffer();

    @BeforeEach
    void setUp() throws IOException {
        install = new TestInstall(tmp);
        // Files.copy without options fails if the target already exists, and each name must exist
        // under target/alpine/lib, so the built layout has to be present before these tests run.
        copy("alpine-bootstrap.jar", "org.apache.felix.framework.jar", "glassfish-corba-omgapi.jar");
        install.definition("framework.blst");
        // Each entry is jar=start level; level 4 is what the lb listing later shows for
        // test.kernel.
        install.definition("kernel.blst", "test.kernel.jar=4");
        install.bundle("test.kernel", "1.0.0");
    }

    private void copy(String... names) throws IOException {
        for (String name : names) {
            File target = new File(install.lib, name);
            // Creates parent directories because a name may carry a subdirectory, such as
            // equinox/org.eclipse.osgi.jar.
            target.getParentFile().mkdirs();
            Files.copy(new File(BUILT_LIB, name).toPath(), target.toPath());
        }
    }

    private Process start(String... args) throws IOException {
        List<String> command = new ArrayList<String>();
        // Uses the java binary of the JVM running the tests.
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(Arrays.asList(args));
        // The working directory is the install root, so the relative lib/alpine-bootstrap.jar
        // resolves there; stderr is merged so error messages land in the same buffer.
        final Process process = new ProcessBuilder(command).directory(tmp).redirectErrorStream(true).start();
        // Draining the output keeps the child from blocking on a full pipe while the test waits on
        // it.
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            int len;
            try (InputStream in = process.getInputStream()) {
                while ((len = in.read(buffer)) > 0)
                    output.append(new String(buffer, 0, len));
            } catch (IOException e) {
            }
        });
        // Daemon, so a reader still blocked on a live child does not keep the test JVM running.
        reader.setDaemon(true);
        reader.start();
        return process;
    }

    private void waitFor(String text) throws InterruptedException {
        // Polls every 50 ms for up to 60 seconds; on timeout the assertion fails with the whole
        // output as its message.
        long deadline = System.currentTimeMillis() + 60000;
        while (output.indexOf(text) < 0 && System.currentTimeMillis() < deadline)
            Thread.sleep(50);
        assertTrue(output.indexOf(text) >= 0, output.toString());
    }

    private int exitStatus(Process process) throws InterruptedException {
        // A false result fails here, before exitValue, which would throw for a process still
        // running.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), output.toString());
        // Gives the reader thread time to append the last bytes, which can still be in the pipe
        // when the process has already ended.
        Thread.sleep(200);
        return process.exitValue();
    }

    @Test
    void startCreatesTheServerInstallsItsBundlesAndStopsFromTheConsole() throws Exception {
        copy("org.apache.felix.gogo.runtime.jar", "org.apache.felix.gogo.command.jar", "org.apache.felix.gogo.shell.jar");
        // Rewrites kernel.blst so the Gogo shell bundles start at levels 2 and 3, below
        // test.kernel at 4.
        install.definition("kernel.blst", "org.apache.felix.gogo.runtime.jar=2", "org.apache.felix.gogo.command.jar=3",
                           "org.apache.felix.gogo.shell.jar=3", "test.kernel.jar=4");
        install.bundle("test.ssh", "1.0.0");
        // The SSH console definition that the ssh protocol makes the configurator look for; it
        // adds test.ssh at level 3.
        install.definition("alpine-console-SSH.blst", "test.ssh.jar=3");

        // --create makes the itServer server, whose creation message is checked after exit.
        Process process = start("-Dosgi.console.protocol=ssh", "-Dosgi.console=5555", "-jar", "lib/alpine-bootstrap.jar", "itServer", "--create");
        waitFor(KERNEL_STARTED);
        OutputStream console = process.getOutputStream();
        // Gogo commands on stdin: list bundles, show the system bundle's service capabilities,
        // then stop bundle 0, which ends the framework and lets the JVM exit with 0.
        console.write("lb\ninspect cap service 0\nstop 0\n".getBytes());
        console.flush();
        assertEquals(0, exitStatus(process));

        String out = output.toString();
        assertTrue(out.contains(MessageFormat.format(BootstrapConstants.messages.getString("info.newServerCreated"), "itServer")), out);
        // Matches lb's exact column layout, with the start level taken from the definition.
        assertTrue(out.contains("Active     |    4|test.kernel"), out);
        assertTrue(out.contains("Active     |    3|test.ssh"), out);
        assertTrue(out.contains("service; java.lang.instrument.Instrumentation"), out);
        assertTrue(out.contains(BootstrapConstants.messages.getString("audit.kernelUpTime").split("\\{")[0]), out);
        // The launcher's definition cache must be left in the new server's workarea.
        assertTrue(new File(install.server("itServer"), "workarea/platform/platform.bundles.blst").isFile());
    }

    @Test
    void equinoxStartKeepsItsStorageInTheWorkareaAndStopsOnSigterm() throws Exception {
        copy("equinox/org.eclipse.osgi.jar");
        // The Equinox jar goes on the class path and the main class is named, in place of -jar;
        // the system property selects the Equinox configurator, and with no server name the
        // launcher uses defaultServer.
        Process process = start("-Dframework.configurator=com.ibm.alpine.launch.internal.EquinoxFrameworkConfigurator",
                                "-cp", "lib/equinox/org.eclipse.osgi.jar" + File.pathSeparator + "lib/alpine-bootstrap.jar",
                                "com.ibm.alpine.bootstrap.Launcher");
        waitFor(KERNEL_STARTED);
        assertTrue(new File(install.server("defaultServer"), "workarea/org.eclipse.osgi").isDirectory());

        // destroy asks the process to end, which on Unix-like systems is a SIGTERM, and the
        // launcher must then exit within a minute.
        process.destroy();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertFalse(process.isAlive());
    }

    @Test
    void startsThatFailEndWithStatusOne() throws Exception {
        // A server that does not exist and has no --create exits with 1 and reports its expected
        // directory.
        Process unknown = start("-jar", "lib/alpine-bootstrap.jar", "unknownServer");
        assertEquals(1, exitStatus(unknown));
        assertTrue(output.toString().contains(MessageFormat.format(BootstrapConstants.messages.getString("error.noExistingServer"), "unknownServer",
                                                                   install.server("unknownServer").getAbsolutePath())),
                   output.toString());

        // A slash is rejected as a server name character.
        Process badName = start("-jar", "lib/alpine-bootstrap.jar", "bad/name");
        assertEquals(1, exitStatus(badName));
        assertTrue(output.toString().contains(MessageFormat.format(BootstrapConstants.messages.getString("error.serverNameCharacter"), "bad/name")),
                   output.toString());

        Process badOption = start("-jar", "lib/alpine-bootstrap.jar", "--bogus");
        assertEquals(1, exitStatus(badOption));
        // An unknown option prints the usage text from the options bundle.
        assertTrue(output.toString().contains(BootstrapConstants.options.getString("usage")), output.toString());
    }
}
