/*
 * Prepares a BootstrapConfig for launching an OSGi framework and supplies the pieces the launch
 * needs. configure is the entry point: it prepends the server boot-delegation pattern, picks the
 * console protocol, moves the console port for non-Telnet protocols, and then calls the subclass
 * customize hook. The protocol kept in consoleType later decides whether getConsoleArtifact
 * resolves an extra console list, so configure must run first. forceCleanStart and
 * checkCleanProperties share cleanStart, and getFrameworkFactory instantiates the factory named in
 * the loader's service file.
 */
package com.ibm.alpine.launch.internal;

import com.ibm.alpine.bootstrap.BootstrapConfig;
import com.ibm.alpine.bootstrap.internal.BootstrapArtifact;
import com.ibm.alpine.bootstrap.internal.BootstrapConstants;
import com.ibm.alpine.bootstrap.internal.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;

import org.osgi.framework.launch.FrameworkFactory;

/**
 * <p>This is a base class that performs framework-specific customizations of the
 * {@code BootstrapConfig} that impact how the framework is started.</p>
 */
public abstract class FrameworkConfigurator {

    /**
     * This enum lists the supported console connection protocols.
     */
    protected enum ConsoleProtocol {
        /**
         * Constant names are matched against the upper-cased osgi.console.protocol value and also
         * become part of the console list file name.
         */
        TELNET,         // Telnet Console Connector 
        SSH             // SSH Console Connector
    }
    
    /**
     * This variable is used to store the console type that
     * is defined when processing the configuration.
     */
    protected ConsoleProtocol consoleType = ConsoleProtocol.TELNET;
    
    /**
     * Once true, whether set by forceCleanStart or by a clean property seen in
     * checkCleanProperties, it is never reset; volatile makes a write from one thread visible to
     * readers on another.
     */
    protected volatile boolean cleanStart = false;

    /**
     * This method sets sensible framework-specific default properties
     * if necessary and may perform other initialization or system-enforced
     * property defaults.
     * 
     * @param config the strongly-typed framework properties.
     */
    public void configure(BootstrapConfig config) {

        // Extract the boot-delegated packages for the framework.  This
        //   will be specified for core server components.
        extraBootDelegationPackages(config);

        // Validate and set the console connection protocol.
        String value = (String) config.get("osgi.console.protocol");
        // Without the property, the default TELNET stays in effect.
        if (value != null) {
            try {
                // Upper-casing makes matching case-insensitive, so "ssh" selects SSH.
                consoleType = ConsoleProtocol.valueOf(value.toUpperCase());
            } catch (IllegalArgumentException iae) {
                // An unknown protocol is only reported; consoleType keeps its previous value,
                // TELNET by default, and configuration continues.
                System.out.println(Utils.formatTime(0L) + MessageFormat.format(
                                                                  BootstrapConstants.messages.getString("error.unknown.console.protocol"), value));
            }
        }

        // Enable non-Telnet console connections by moving the config property
        //  "osgi.console" to new property "osgi.console.port".
        if (consoleType != ConsoleProtocol.TELNET) {
            // The port is removed from both the config and the system properties, so only
            // osgi.console.port carries it; when no port was set, nothing is added.
            String port = (String) config.remove( "osgi.console" );
            if (null != port) {
                Utils.safelyClearSystemProperty( "osgi.console" );
                config.put( "osgi.console.port", port );
            }
        }

        // Subclass customization runs last, so its values override the ones set above, and it sees
        // osgi.console already moved.
        customize(config);
    }

    /**
     * Subclasses can override this implementation to provide
     * vendor-specific property defaults, etc.
     *
     * @param config the framework properties used during {@link #configure(BootstrapConfig)}
     */
    protected abstract void customize(BootstrapConfig config);


    /**
     * Only sets the flag; the storage.clean property is written the next time checkCleanProperties
     * runs.
     */
    public void forceCleanStart() {
        cleanStart = true;
    }

    /**
     * This method adds/overrides the config properties that specify
     * whether the framework storage directories should be cleared
     * prior to starting the framework.  If the property
     * {@code org.osgi.framework.storage.clean} is set to
     * {@code onFirstInit}, or if
     * {@link #forceCleanStart()} has been invoked, this method will return
     * {@code true}.
     * 
     * @param config the bootstrap configuration
     * @return true if the framework storage is cleared before launch
     */
    public boolean checkCleanProperties(BootstrapConfig config) {
        if (null == config) {
            throw new IllegalArgumentException("Config parameter must be non-null");
        }

        // The property is read only while no clean start is pending, so a forced or
        // earlier-detected clean always wins.
        if (!cleanStart) {
            String fwClean = (String) config.get("org.osgi.framework.storage.clean");
            
            // The comparison is exact and case-sensitive, so "onfirstinit" does not request a
            // clean start.
            if ((null != fwClean) && fwClean.contentEquals("onFirstInit")) {
                cleanStart = true;
            }
        }

        // The property is always rewritten to one of two values, so anything else, such as "foo",
        // becomes none, and the framework sees the same decision this method returns.
        config.put("org.osgi.framework.storage.clean",
                   (cleanStart) ? "onFirstInit" : "none");

        return cleanStart;
    }

    /**
     * Prepends the server's boot-delegated packages to the framework's
     * boot delegation property.
     *
     * @param config the bootstrap configuration
     */
    private void extraBootDelegationPackages( BootstrapConfig config ) {
        // Example: an existing value "javax.*" becomes "com.ibm.ws.boot.delegated.*,javax.*", and
        // an unset one becomes just the server pattern; each call prepends the pattern again.
        String osgiDelegationPackages = (String)config.get( org.osgi.framework.Constants.FRAMEWORK_BOOTDELEGATION );
        if (osgiDelegationPackages == null) {
            osgiDelegationPackages = "com.ibm.ws.boot.delegated.*";
        } else {
            osgiDelegationPackages = "com.ibm.ws.boot.delegated.*" + ',' + osgiDelegationPackages;
        }
        config.put(org.osgi.framework.Constants.FRAMEWORK_BOOTDELEGATION, osgiDelegationPackages);
    }

    /**
     * This method constructs and returns the required metadata for the 
     * optional console-related implementation bundles (ie, if console_ssh feature is enabled).
     * <p>
     * Any non-Telnet console functionality is mutually
     * exclusive from the Telnet console function.
     *
     * @param config the framework configuration used for creating the OSGi Framework instance.
     * 
     * @return the {@code BootstrapArtifact} instance holding the required
     *         data for loading the framework-specific console provider.
     */
    public BootstrapArtifact getConsoleArtifact(BootstrapConfig config) {

        // Return null if Telnet chosen, as it doesn't need any further dependencies
        //   other than those available with the framework.
        if (consoleType == ConsoleProtocol.TELNET) {
            // Telnet needs nothing beyond the framework itself; this is also the result when
            // configure has not run, since TELNET is the default.
            return null;
        }

        // If non-telnet, load appropriate .blst implementation.
        String path =
            "platform" + File.separatorChar + "alpine-console-" + consoleType + ".blst";

        // Manually resolve for the single path
        BootstrapArtifact consoleArtifact = new BootstrapArtifact(config);
        // The path uses the enum constant name, so SSH gives platform/alpine-console-SSH.blst with
        // the platform's separator; if it cannot be resolved, the caller gets null, just as for
        // Telnet.
        if (!consoleArtifact.resolve(path)) {
            return null;
        }
        return consoleArtifact;
    }

    /**
     * This method scans the class path for the service entry that describes
     * which {@code FrameworkFactory} to use for launching the targeted
     * vendor framework.
     *
     * @param loader the class loader used to find and load the factory.
     *
     * @return the {@code FrameworkFactory} instance that can be used to launch
     *        the framework found in the boot class-path.
     */
    public FrameworkFactory getFrameworkFactory(ClassLoader loader) {

        FrameworkFactory factory = null;
        Class<?> factoryClass = null;

        // Read the bootstrap FrameworkFactory service file.
        String factoryResource = "META-INF/services/" + FrameworkFactory.class.getName();
        // The resource is the service file named after the FrameworkFactory interface; if it is
        // missing, the method fails at once.
        InputStream inputStream = loader.getResourceAsStream(factoryResource);
        if (inputStream == null) {
            throw new IllegalStateException("Could not find " + factoryResource + " on classpath.");
        }

        String factoryClassName = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            // The file is read as UTF-8 and Utils.getServiceClass extracts the class name; a null
            // result means the file named no class and is rejected below.
            factoryClassName = Utils.getServiceClass(reader);
            reader.close();
        } catch (Exception ex) {
            throw new IllegalStateException("Could not read FrameworkFactory service: "
                                            + factoryClassName + "; exception=" + ex);
        }

        if (factoryClassName == null) {
            throw new IllegalStateException("Could not find FrameworkFactory service: "
                                            + factoryResource);
        }

        // Both exceptions and Errors, such as a linkage failure while loading, are rethrown as
        // IllegalStateException carrying the class name and the original cause.
        try {
            // Load the framework factory class from the given class loader --
            //   this class should be available from the classpath.
            factoryClass = loader.loadClass(factoryClassName);

            // Instantiate the factory through its no-argument constructor.
            Constructor<?> ctor = factoryClass.getConstructor();
            // The factory needs a public no-argument constructor, since getConstructor finds only
            // public ones.
            factory = (FrameworkFactory) ctor.newInstance();
        } catch(Exception ex) {
            throw new IllegalStateException("Could not load/instantiate framework factory ("
                                            + factoryClassName + ")", ex);
        } catch(Error ex) {
            throw new IllegalStateException("Could not load/instantiate framework factory ("
                                            + factoryClassName + ")", ex);
        }

        return factory;
    }
}
