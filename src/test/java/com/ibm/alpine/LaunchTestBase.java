package com.ibm.alpine;

import com.ibm.alpine.bootstrap.Launcher;
import com.ibm.alpine.bootstrap.internal.BootstrapConstants;
import com.ibm.alpine.launch.service.CommandLine;
import com.ibm.websphere.logging.LogLocation;
import com.ibm.websphere.logging.LogProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Launches servers in this JVM through Launcher.launch, on a temporary install whose framework and
 * kernel definitions the test writes, and sees the framework through a log provider.
 */
public abstract class LaunchTestBase {

    @TempDir
    File tmp;
    protected TestInstall install;
    protected final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private int mark;
    private Properties savedProperties;
    private PrintStream savedOut, savedErr;
    private Thread launch;
    private volatile int status;

    /** What the log provider was handed, by the launch that is running or ran last. */
    protected static volatile BundleContext context;
    protected static volatile Map<String, Object> providerProperties;
    protected static volatile File providerLogs;
    protected static volatile boolean providerStopped;

    public static class Provider implements LogProvider {
        @Override
        public void configure(Map<String, Object> config, LogLocation location) {
            providerProperties = config;
            providerLogs = location.getLogLocation();
        }

        @Override
        public void start(BundleContext systemBundleContext) {
            context = systemBundleContext;
        }

        @Override
        public void stop(BundleContext systemBundleContext) {
            providerStopped = true;
        }
    }

    @BeforeEach
    void setUpInstall() throws IOException {
        savedProperties = (Properties) System.getProperties().clone();
        savedOut = System.out;
        savedErr = System.err;
        System.setOut(new PrintStream(tee(savedOut), true));
        System.setErr(new PrintStream(tee(savedErr), true));
        install = new TestInstall(tmp);
        System.setProperty("alpine.install.dir", tmp.getPath());
        System.setProperty("alpine.log.provider.classes", Provider.class.getName());
        System.setProperty("alpine.framework", install.definition("framework.blst").getPath());
        System.setProperty("alpine.kernel", install.definition("kernel.blst").getPath());
    }

    @AfterEach
    void tearDownInstall() throws Exception {
        if (launch != null && launch.isAlive())
            stop();
        System.setOut(savedOut);
        System.setErr(savedErr);
        System.setProperties(savedProperties);
    }

    private OutputStream tee(final PrintStream original) {
        return new OutputStream() {
            @Override
            public void write(int b) {
                output.write(b);
                original.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                output.write(b, off, len);
                original.write(b, off, len);
            }
        };
    }

    /** A definition line for the jar: its name, start level and path. */
    protected static String entry(File jar, int level) {
        return jar.getName() + "=" + level + ";" + jar.getPath();
    }

    /**
     * Starts Launcher.launch in a thread and waits for the kernel start line.
     *
     * @return true if the kernel started, false if the launch ended first
     */
    protected boolean launch(final String... args) throws InterruptedException {
        context = null;
        providerStopped = false;
        mark = output.size();
        launch = new Thread(() -> status = Launcher.launch(args));
        launch.start();
        String started = BootstrapConstants.messages.getString("audit.kernelStartTime").split("\\{")[0];
        long deadline = System.currentTimeMillis() + 60000;
        while (launch.isAlive() && !output().contains(started) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return output().contains(started);
    }

    /** Stops the running server through its CommandLine service and returns the launch's status. */
    protected int stop() throws InterruptedException {
        CommandLine commandLine = (CommandLine) context.getService(context.getServiceReference(CommandLine.class.getName()));
        commandLine.shutdown();
        return finish();
    }

    /** Waits for the launch to end and returns its status. */
    protected int finish() throws InterruptedException {
        launch.join(60000);
        return status;
    }

    /** What was printed since the last launch began. */
    protected String output() {
        return output.toString().substring(mark);
    }

    protected static Bundle bundle(String symbolicName) {
        for (Bundle b : context.getBundles()) {
            if (symbolicName.equals(b.getSymbolicName()))
                return b;
        }
        return null;
    }
}
