/*
 * Points Equinox's framework storage, configuration, instance and user areas at the server
 * workarea, overwriting any earlier values. It also turns a true osgi.clean into the standard
 * clean-on-first-init property. It runs as the customize step at the end of the base configure.
 */
package com.ibm.alpine.launch.internal;

import com.ibm.alpine.bootstrap.BootstrapConfig;

import java.io.File;

/** 
 * <p>Helper class to apply Equinox-specific properties to the framework
 * during startup.
 */
public class EquinoxFrameworkConfigurator extends FrameworkConfigurator {
    @Override
    protected void customize(BootstrapConfig config) {
        File workarea = config.getServerWorkareaFile(null);

        // Set the framework storage area
        config.put(
            "org.osgi.framework.storage",
            workarea.getAbsolutePath());

        // Configure the instance area to match the framework storage area.
        // Any values already set are overwritten.
        config.put(
            "osgi.configuration.area",
            workarea.getAbsolutePath());
        // The user area is the workarea's parent directory, not the workarea itself.
        config.put(
            "osgi.user.area",
            workarea.getParent());
        config.put(
            "osgi.instance.area",
            workarea.getAbsolutePath());

        // Clear & override other Equinox-supported properties
        config.put(
            "osgi.framework.activeThreadType",
            "none");

        config.put(
            "osgi.checkConfiguration",
            "true");

        // -clean support
        String exClean = (String) config.remove( "osgi.clean" );
        // osgi.clean has already been removed whatever its value, so only a value that parses as
        // true has an effect: "TRUE" sets onFirstInit, while "yes" sets nothing.
        if ( exClean != null && Boolean.parseBoolean(exClean) ) {
            config.put(
                "org.osgi.framework.storage.clean",
                "onFirstInit");
        }
    }
}
