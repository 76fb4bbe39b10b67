/*
 * Places Felix's framework storage in an org.apache.felix directory under the server workarea and
 * uses that directory's parent as the cache root. When osgi.console has a value, it copies that
 * value to the telnet shell port and prints it in an informational message. It runs as the
 * customize step at the end of the base configure.
 */
package com.ibm.alpine.launch.internal;

import com.ibm.alpine.bootstrap.BootstrapConfig;
import com.ibm.alpine.bootstrap.internal.BootstrapConstants;

import java.io.File;
import java.text.MessageFormat;

/**
 * <p>Helper class to apply Felix-specific properties to the framework
 * during startup.
 */
public class FelixFrameworkConfigurator extends FrameworkConfigurator {
    @Override
    protected void customize(BootstrapConfig config) {

        File cacheDir = config.getServerWorkareaFile("org.apache.felix");

        // Set the framework storage area for Felix
        config.put("org.osgi.framework.storage", cacheDir.getAbsolutePath());
        // Specify the root cache directory for Felix -- it will create a subdirectory beneath this one. 
        config.put("felix.cache.rootdir", cacheDir.getParent());

        // Felix (maybe Felix-specific) console support 
        String consolePort = (String)config.get("osgi.console");
        // The port is copied, not moved, so osgi.console also stays in the config.
        if (consolePort != null) {
            config.put("osgi.shell.telnet.port", consolePort);
            System.out.println(MessageFormat.format(BootstrapConstants.messages.getString("info.consolePort"), consolePort));
        }
    }
}
