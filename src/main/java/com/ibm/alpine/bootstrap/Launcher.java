/*
 * The start of the launcher: it turns the command line into the initial properties, configures a
 * BootstrapConfig from them, adds the framework and kernel definitions, and hands the config to
 * ReflectedLauncher, which blocks until the framework stops.
 */
package com.ibm.alpine.bootstrap;

import com.ibm.alpine.bootstrap.internal.BootstrapArtifact;
import com.ibm.alpine.bootstrap.internal.BootstrapConstants;
import com.ibm.alpine.bootstrap.internal.PlatformBlst;
import com.ibm.alpine.bootstrap.internal.Utils;
import com.ibm.alpine.launch.internal.ReflectedLauncher;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class Launcher {

    public static void main(String[] args) {
        System.exit(launch(args));
    }

    /**
     * Launches the server and blocks until its framework stops.
     *
     * @return the exit status: 0 when the framework stopped, 1 when the launch failed
     */
    public static int launch(String[] args) {
        Map<String, Object> initProps = new HashMap<String, Object>();
        initProps.put(BootstrapConstants.LAUNCH_TIME, Long.toString(System.currentTimeMillis()));
        initProps.put(BootstrapConstants.INITPROP_COMMAND_LINE_ARG_LIST, Arrays.asList(args));
        for (String arg : args) {
            if ("--create".equals(arg)) {
                initProps.put(BootstrapConstants.INITPROP_CREATE_SERVER, "true");
            } else if ("--cold".equals(arg)) {
                initProps.put(BootstrapConstants.INITPROP_OSGI_CLEAN, "onFirstInit");
            } else if (arg.startsWith("--")) {
                System.err.println(BootstrapConstants.options.getString("usage"));
                return 1;
            } else if (!initProps.containsKey(BootstrapConstants.BOOTPROP_SERVERNAME)) {
                initProps.put(BootstrapConstants.BOOTPROP_SERVERNAME, arg);
            }
        }
        // configure reads the explicit boot properties URI from the map only
        String bootPropsURI = System.getProperty(BootstrapConstants.INITPROP_BOOT_URI);
        if (bootPropsURI != null) {
            initProps.put(BootstrapConstants.INITPROP_BOOT_URI, bootPropsURI);
        }
        // ORB.init() in this JVM gives the no-op ORB
        for (String orbProperty : new String[] { "org.omg.CORBA.ORBClass", "org.omg.CORBA.ORBSingletonClass" }) {
            if (System.getProperty(orbProperty) == null) {
                System.setProperty(orbProperty, BootstrapConstants.ORB_OVERRIDE_CLASS_NAME);
            }
        }

        try {
            BootstrapConfig config = new BootstrapConfig();
            config.configure(initProps);
            config.setSystemProperties();

            Attributes manifest = getManifest();
            config.put(BootstrapConstants.INITPROP_FWK_PROPERTIES,
                       getDefinition(config, BootstrapConstants.BOOTPROP_FRAMEWORK_DEFINITION, manifest, BootstrapConstants.MANIFEST_FRAMEWORK_DEFINITION));
            config.put(BootstrapConstants.INITPROP_KERNEL_PROPERTIES,
                       getDefinition(config, BootstrapConstants.BOOTPROP_KERNEL_DEFINITION, manifest, BootstrapConstants.MANIFEST_KERNEL_DEFINITION));

            // Properties files hold only Strings: split the lists the launch reads
            Object extensions = config.get(BootstrapConstants.INITPROP_FRAMEWORK_EXTENSIONS);
            if (extensions instanceof String) {
                config.put(BootstrapConstants.INITPROP_FRAMEWORK_EXTENSIONS, ((String) extensions).trim().split("\\s*,\\s*"));
            }
            Object providers = config.get(BootstrapConstants.INITPROP_LOG_PROVIDER_CLASSES);
            if (providers instanceof String) {
                config.put(BootstrapConstants.INITPROP_LOG_PROVIDER_CLASSES, Arrays.asList(((String) providers).trim().split("\\s*,\\s*")));
            }

            config.put(BootstrapConstants.INITPROP_CLASSLOADER, Launcher.class.getClassLoader());
            new ReflectedLauncher().launchFramework(config);
        } catch (LaunchException e) {
            System.err.println(e.hasTranslatedMessage() ? e.getTranslatedMessage() : e.getMessage());
            return 1;
        } catch (LocationException e) {
            System.err.println(e.hasTranslatedMessage() ? e.getTranslatedMessage() : e.getMessage());
            return 1;
        } catch (IllegalArgumentException e) {
            // A bad server name: setServerName has printed the message
            return 1;
        }
        return 0;
    }

    /**
     * @return the main attributes of the bootstrap jar's manifest, or null when the bootstrap
     *         classes are not in a jar
     */
    private static Attributes getManifest() {
        File jar = Utils.getBootstrapJar();
        if (!jar.isFile())
            return null;
        try (JarFile jarFile = new JarFile(jar)) {
            return jarFile.getManifest().getMainAttributes();
        } catch (IOException e) {
            throw new LaunchException("Unable to read the manifest of " + jar, e);
        }
    }

    /**
     * Reads the definition named by the property, else by the manifest attribute.
     */
    private static PlatformBlst getDefinition(BootstrapConfig config, String property, Attributes manifest, String attribute) {
        String name = (String) config.get(property);
        if (name == null && manifest != null)
            name = manifest.getValue(attribute);
        BootstrapArtifact artifact = new BootstrapArtifact(config);
        if (!artifact.resolve(name)) {
            throw new LaunchException("Unable to find the definition " + name + " (" + property + ")");
        }
        return new PlatformBlst(artifact);
    }
}
