/*
 * Launches the server in-process through the base class and checks what the launcher puts in
 * place. This covers the CommandLine service and its shutdown, the log provider's lifecycle, Felix
 * storage and the console port, and the agent's Instrumentation service. It also checks the ORB
 * returned inside the server. The provider fields and the launch, stop and finish helpers are
 * inherited, and a few tests change static or system state that is reset within them.
 */
package com.ibm.alpine.launch.internal.platform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.alpine.LaunchTestBase;
import com.ibm.alpine.bootstrap.instrumentation.BootstrapAgent;
import com.ibm.alpine.bootstrap.internal.BootstrapConstants;
import com.ibm.alpine.bootstrap.internal.ORBOverride;
import com.ibm.alpine.launch.service.CommandLine;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORB;
import org.osgi.framework.ServiceReference;

class ServerServicesTest extends LaunchTestBase {

    @Test
    void commandLineServiceHoldsTheArgumentsAndStopsTheServer() throws Exception {
        String[] args = { "defaultServer", "--cold" };
        assertTrue(launch(args));
        ServiceReference reference = context.getServiceReference(CommandLine.class.getName());
        // The arguments are also published as the alpine.cmdLineArgs service property.
        assertArrayEquals(args, (String[]) reference.getProperty("alpine.cmdLineArgs"));
        CommandLine commandLine = (CommandLine) context.getService(reference);
        assertArrayEquals(args, commandLine.getArgs());

        // shutdown ends the server normally: finish returns 0 and the up-time audit message is
        // printed.
        commandLine.shutdown();
        assertEquals(0, finish());
        assertTrue(output().contains(BootstrapConstants.messages.getString("audit.kernelUpTime").split("\\{")[0]));
    }

    @Test
    void logProvidersAreConfiguredStartedAndStoppedWithTheFramework() throws Exception {
        assertTrue(launch("provided", "--create"));
        // The inherited provider fields record what configure received: the server name and a log
        // location of the server's logs directory.
        assertEquals("provided", providerProperties.get("alpine.server.name"));
        assertEquals(install.server("provided").getAbsoluteFile(), providerLogs.getParentFile().getAbsoluteFile());
        assertEquals("logs", providerLogs.getName());
        // The provider must not be stopped while the framework runs, and must be stopped once stop
        // returns.
        assertFalse(providerStopped);
        stop();
        assertTrue(providerStopped);
    }

    @Test
    void felixStorageIsUnderTheWorkareaAndTheConsolePortBecomesTheTelnetPort() throws Exception {
        // Without a protocol, the console port becomes the telnet port and is announced in the
        // output.
        System.setProperty("osgi.console", "5555");
        assertTrue(launch());
        assertEquals(new File(install.server("defaultServer"), "workarea/org.apache.felix").getAbsolutePath(),
                     context.getProperty("org.osgi.framework.storage"));
        assertEquals("5555", context.getProperty("osgi.shell.telnet.port"));
        assertTrue(output().contains(MessageFormat.format(BootstrapConstants.messages.getString("info.consolePort"), "5555")));
    }

    @Test
    void instrumentationOfTheAgentIsRegistered() throws Exception {
        // A proxy whose methods all return null is enough, since the test only checks the same
        // object comes back as the service.
        Instrumentation instrumentation = (Instrumentation) Proxy.newProxyInstance(getClass().getClassLoader(),
                                                                                   new Class<?>[] { Instrumentation.class },
                                                                                   (proxy, method, args) -> null);
        BootstrapAgent.premain(null, instrumentation);
        try {
            assertTrue(launch());
            assertSame(instrumentation, context.getService(context.getServiceReference(Instrumentation.class.getName())));
        } finally {
            // Clears the agent's instrumentation in finally so later launches do not register this
            // proxy.
            BootstrapAgent.premain(null, null);
        }
    }

    @Test
    void orbInitInTheServerGivesTheNoOpOrb() throws Exception {
        assertTrue(launch());
        ORB orb = ORB.init();
        assertTrue(orb instanceof ORBOverride);
        // Any use of the returned ORB throws NO_IMPLEMENT with the message about enabling the IIOP
        // transport.
        NO_IMPLEMENT e = assertThrows(NO_IMPLEMENT.class, () -> orb.create_any());
        assertEquals(BootstrapConstants.messages.getString("error.enableIIOPTransport"), e.getMessage());
    }
}
