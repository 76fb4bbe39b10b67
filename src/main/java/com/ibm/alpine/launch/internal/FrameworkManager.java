/*
 * Declares the single step that starts the OSGi framework once configuration is done: the caller
 * passes the configurator whose configure has already run, the prepared config, and the log
 * providers built for it.
 */
package com.ibm.alpine.launch.internal;

import com.ibm.alpine.bootstrap.BootstrapConfig;
import com.ibm.websphere.logging.LogProvider;

import java.util.List;

public interface FrameworkManager {
    /**
     * Launch the framework with the specified configurator.
     * 
     * @param configurator The configurator to be used to provide framework-specific setup methods in place.
     * @param config BootstrapConfig instance containing the framework-specific config info to derive the
     *                settings described in the interface:
     *                 - the classloader
     *                 - the system properties
     *                 - the framework properties
     * @param logProviders the configured log providers
     */
    public void launchFramework(FrameworkConfigurator configurator, BootstrapConfig config, List<LogProvider> logProviders);
}
