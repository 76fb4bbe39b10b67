/*
 * Drives framework startup from a BootstrapConfig. It picks a class loader, builds log providers
 * from class names in the config, chooses and instantiates a framework configurator, lets it
 * configure the properties, and hands everything to a framework manager. The same loader serves
 * both the log providers and the configurator, so their classes come from the framework's class
 * path.
 */
package com.ibm.alpine.launch.internal;

import com.ibm.alpine.bootstrap.BootstrapConfig;
import com.ibm.alpine.bootstrap.LaunchException;
import com.ibm.alpine.launch.internal.platform.FrameworkManagerImpl;
import com.ibm.websphere.logging.LogLocation;
import com.ibm.websphere.logging.LogProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class provides a common base implementation of the framework
 * launcher functionality.
 */
public class ReflectedLauncher {

    /**
     * This method uses the provided {@code BootstrapConfig} instance to
     * to start up the OSGi Framework, after performing any necessary
     * customization of the environment, properties, etc.
     */
    public void launchFramework(BootstrapConfig config) {
        // get framework ClassLoader from config. if null, use same as launcher.
        // The logging provider will be recreated on the framework classLoader
        ClassLoader loader = (ClassLoader) config.get("framework.classloader");
        // Falls back to the loader that loaded this launcher when the config names none.
        if (loader == null)
            loader = getClass().getClassLoader();
        try {
            List<LogProvider> providers = addLogProviders(loader, config);
            FrameworkConfigurator frameworkConfig = getFrameworkConfigurator(loader, config);
            // configure must finish before the manager launches, because it sets the properties
            // and console protocol the launch relies on.
            frameworkConfig.configure(config);

            FrameworkManager manager = getFrameworkManager();
            manager.launchFramework(frameworkConfig, config, providers);
        } catch (LaunchException le) {
            // LaunchException and other runtime exceptions propagate unchanged; any other
            // Throwable, including an Error, is wrapped in a RuntimeException.
            throw le;
        } catch (java.lang.RuntimeException re) {
            throw re;
        } catch (java.lang.Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * This method constructs and configures the log providers named
     * in the bootstrap configuration.
     * <p>
     * The concrete framework-specific class loader will be used
     * to load the framework-provided LogProvider.
     *
     * @return the {@code List} of framework-instantiated LogProvider objects.
     */
    protected List<LogProvider> addLogProviders(ClassLoader loader, BootstrapConfig config) {


        @SuppressWarnings("unchecked")
        List<String> providerClasses = (List<String>) config.remove("alpine.log.provider.classes");

        // The list is removed from the config, so a second call finds nothing; an absent or empty
        // list yields an immutable empty list.
        if (null == providerClasses || providerClasses.size() == 0) {
            return Collections.<LogProvider>emptyList();
        } else {
            List<LogProvider> providers = new ArrayList<LogProvider>(providerClasses.size());

            for(String provider : providerClasses) {
                try {
                    Class<?> clazz = loader.loadClass(provider);
                    // Each provider needs an accessible no-argument constructor; it is configured
                    // with the framework properties and a location whose log directory is the
                    // server's logs file.
                    LogProvider logProvider = (LogProvider) clazz.newInstance();
                    logProvider.configure(config.getFrameworkProperties(),
                                          new BootstrapLocations(config));
                    providers.add(logProvider);
                } catch (RuntimeException re) {
                    // A failure on any provider aborts the whole launch; runtime exceptions pass
                    // through, and checked ones such as ClassNotFoundException are wrapped.
                    throw re;
                } catch (Exception exc) {
                    throw new RuntimeException("Could not create framework configurator", exc);
                }
            }

            return providers;
        }
    }
    
    /**
     * Overridable so that a subclass can supply another FrameworkManager.
     */
    protected FrameworkManager getFrameworkManager() {
        return new FrameworkManagerImpl();
    }

    /**
     * This method creates an instance of the {@code FrameworkConfigurator}
     * specific to the active {@code config} instance and the specified
     * framework.
     *
     * @param loader the framework class loader associated with the {@code
     *               config} object
     * @param config the bootstrap configuration
     *
     * @return the framework-specific {@code FrameworkConfigurator}
     */
    protected FrameworkConfigurator getFrameworkConfigurator(ClassLoader loader, BootstrapConfig config) {
        try {
            String configuratorClass =
                (String) config.get("framework.configurator");

            if (configuratorClass == null) {
                // An explicit framework.configurator class wins; otherwise the loader is probed
                // for an Equinox marker resource before a Felix one, so a class path holding both
                // picks Equinox.
                if (loader.getResource("META-INF/eclipse.inf") != null) {
                    configuratorClass =
                        "com.ibm.alpine.launch.internal.EquinoxFrameworkConfigurator";
                } else if (loader.getResource("org/apache/felix/framework/Felix.properties") != null) {
                    configuratorClass =
                        "com.ibm.alpine.launch.internal.FelixFrameworkConfigurator";
                } else {
                    // No recognizable framework raises an InstantiationException, which the catch
                    // below wraps in a RuntimeException.
                    throw new InstantiationException("Unknown framework configurator");
                }
            }

            Class<?> clazz = loader.loadClass(configuratorClass);
            // The configurator class is loaded through the framework loader and needs an
            // accessible no-argument constructor.
            return (FrameworkConfigurator) clazz.newInstance();
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception exc) {
            throw new RuntimeException("Could not create framework configurator", exc);
        }
    }

    /**
     * Adapts the config to LogLocation, asking the config for the server's logs file on every call
     * instead of caching it.
     */
    static class BootstrapLocations implements LogLocation {
        BootstrapConfig config;
        
        BootstrapLocations(BootstrapConfig config) {
            this.config = config;
        }

        public File getLogLocation() {
            return config.getServerFile("logs");
        }
    }
}
