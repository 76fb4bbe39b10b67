package com.ibm.alpine.bootstrap.internal;

import java.util.ResourceBundle;

/**
 * Some constants used by <b>Bootstrap</b>.
 */
public final class BootstrapConstants {
    /**
     * Const messages for Launching the Framework.
     */
    public static final ResourceBundle messages = ResourceBundle.getBundle("com.ibm.alpine.bootstrap.resources.LauncherMessages");

    /**
     * Const options for Launching the Framework.
     */
    public static final ResourceBundle options = ResourceBundle.getBundle("com.ibm.alpine.bootstrap.resources.LauncherOptions");

    /**
     * The name of the class representing a no-op CORBA ORB implementation.
     */
    public static final String ORB_OVERRIDE_CLASS_NAME = "com.ibm.alpine.bootstrap.internal.ORBOverride";

    /**
     * Property that indicates the entry in the manifest that defines a list of
     * one or more bootstrap properties files to load. Used to eliminate the
     * need to specify INITPROP_BOOT_URI on the command line.
     */
    public static final String BOOTPROP_INCLUDE = "bootstrap.include";

    /**
     * File name of the initial bootstrap properties file to pick up when
     * initializing our bootstrap configuration. This is initially located in
     * the root of the jar and takes the form of a properties file.
     */
    public static final String BOOTPROP_FILENAME = "bootstrap.properties";

    /**
     * String that signifies the beginning of the this specific framework
     * description in the definition file.
     */
    public static final String MANIFEST_FRAMEWORK_DEFINITION = "Alpine-DefaultFramework";

    /**
     * Entry in the properties file that is used to specify a specific framework
     * definition to use when launching. This value overrides the default in the
     * manifest.
     */
    public static final String BOOTPROP_FRAMEWORK_DEFINITION = "alpine.framework";

    /**
     * String that signifies the beginning of the this specific kernel
     * description in the definition file. Example: Alpine-DefaultKernel.
     */
    public static final String MANIFEST_KERNEL_DEFINITION = "Alpine-DefaultKernel";

    /**
     * Entry in the properties file that is used to specify a specific kernel
     * definition to use when launching. This value overrides the default in the
     * manifest.
     */
    public static final String BOOTPROP_KERNEL_DEFINITION = "alpine.kernel";

    /**
     * Manifest entry that names the default log provider.
     */
    public static final String MANIFEST_LOG_PROVIDER = "Alpine-DefaultLogProvider";

    /**
     * Entry in the properties file that is used to specify a specific framework
     * for the log provider. This value overrides the default specified in the
     * manifest.
     */
    public static final String BOOTPROP_LOG_PROVIDER = "alpine.log.provider";

    /**
     * Manifest attribute used to list the set of packages exported by a bundle.
     * Packages are separated by commas.
     */
    public static final String MANIFEST_EXPORT_PACKAGE = "Export-Package";

    /**
     * Manifest attribute listing system packages to pass to the launcher.
     */
    public static final String MANIFEST_SYSTEM_PACKAGES = "Alpine-SystemPackages";

    /**
     * Property to specify the name of the server instance. This name must be
     * the same as the name of the configuration directory on the file system.
     */
    public static final String BOOTPROP_SERVERNAME = "alpine.server.name";

    /**
     * Property to specify the URI of the configuration root.
     */
    public static final String BOOTPROP_CONFIG_URI = "alpine.configroot.uri";

    /**
     * Property to specify the initial bootstrap properties file to pick up when
     * initializing our bootstrap configuration.
     */
    public static final String INITPROP_BOOT_URI = "alpine.bootprop.uri";

    /**
     * Property identifying the relative path of the framework definition file.
     */
    public final static String PROPS_FWK_DEF_PATH = "alpine.fwk.def.fname";

    /**
     * Property identifying the relative path of the framework jar.
     */
    public final static String PROPS_FWK_JAR_PATH = "alpine.fwk.jar.fname";

    /**
     * Property identifying the relative path of the kernel definition file.
     */
    public final static String PROPS_KERNEL_DEF_PATH = "alpine.kernel.def.fname";

    /**
     * Name of the configurator class. This default name should match the base
     * name of the manifest entry that contains the name of the concrete
     * configurator class.
     */
    public static final String DEF_FWK_CONFIGURATOR_NAME = "alpine.framework.configurator";

    /**
     * Default name for the framework jar.
     */
    public static final String DEF_FWK_JAR_NAME = "alpine.framework.jar";

    /**
     * Name of the initialization properties to apply to the bootstrapped
     * framework.
     */
    public final static String INITPROP_FWK_PROPERTIES = "alpine.framework.properties";

    /**
     * Name of the initialization properties to apply to the launching kernel.
     */
    public final static String INITPROP_KERNEL_PROPERTIES = "alpine.kernel.properties";

    /**
     * Name of the property that lists all of the vendor framework extensions.
     */
    public final static String INITPROP_FRAMEWORK_EXTENSIONS = "alpine.framework.extensions";

    /**
     * Name of the console property.
     */
    public final static String INITPROP_CONSOLE = "alpine.console";

    /**
     * Name of the property used to specify an alternate properties key so as to
     * insert or override the default "framework.configurator" name. This enable
     * access to multiple configurators within the same framework, depending
     * upon which "framework.configurator" property is set at launch time.
     */
    public final static String INITPROP_CONFIGURATOR = "framework.configurator";

    /**
     * Name of the property that specifies the system logic bundle to use when
     * launching the framework.
     */
    public final static String INITPROP_LAUNCH_BUNDLE_FILE = "alpine.launch.bundle";

    /**
     * Property used to put the original string of commandline args into
     * framework properties.
     */
    public final static String INITPROP_COMMAND_LINE_ARG_LIST = "alpine.commandline.args";

    /**
     * The name of the OSGi extra system packages property passed in during
     * launch
     */
    public static final String INITPROP_OSGI_EXTRA_PACKAGE = "org.osgi.framework.system.packages.extra";

    /**
     * Property used to indicate a forced framework cleanup will be performed on
     * start.
     */
    public static final String INITPROP_OSGI_CLEAN = "org.osgi.framework.storage.clean";

    /**
     * Property which can be set via command line to force the Alpine launcher
     * and the framework being launched through the launcher to perform a (cold)
     * clean.
     */
    public static final String INITPROP_COLD = "alpine.start.cold";

    /**
     * Property which can be set via command line to force the RAS logs to be
     * cleared at runtime
     */
    public static final String SYSPROP_CLEAR_LOGS = "com.ibm.ws.ras.logs.clear";

    /**
     * Prefix associated with symbols placed on the initial system property set.
     */
    public final static String INITPROP_SYMBOL_PREFIX = "symbol.";

    /**
     * Property used to define custom symbol-values pairs in an expression of
     * the form: name1=value1,name2=value2,...,nameN=valueN Where each name
     * represents a ${name} symbol to be replaced by the corresponding value.
     */
    public final static String INITPROP_EXTRA_SYMBOLS = "alpine.extra.symbols";

    /**
     * Name of the property used to specify the system packages that can be
     * accessed from the OSGi bundles
     */
    public static final String INITPROP_OSGI_SYSTEM_PACKAGES = "org.osgi.framework.system.packages";

    /**
     * Name of the platform subdirectory found in the root directory containing
     * the product-specific startup properties file.
     */
    public static final String PLATFORM_DIR_NAME = "platform";

    /**
     * Name of the feature subdirectory found in the root directory.
     */
    public static final String FEATURES_DIR_NAME = "features";

    /**
     * Name of the property where the host machine's system time at launch is
     * put
     */
    public static final String LAUNCH_TIME = "alpine.launch.time";

    /**
     * String identifying the core location for this installation. Represents
     * the top directory of the runtime. It is inherited from the running java
     * process.
     */
    public final static String LOC_PROPERTY_INSTALL_DIR = "alpine.install.dir";

    /**
     * String identifying the core instance location for this installation.
     * Represents the top working directory where all instance data is stored.
     * It is inherited from the running java process.
     */
    public final static String LOC_PROPERTY_INSTANCE_DIR = "alpine.instance.dir";

    /**
     * String identifying the core internal library location for this
     * installation. It is inherited from the running java process.
     */
    public final static String LOC_INTERNAL_LIB_DIR = "alpine.lib.dir";

    /**
     * String identifying the alpine servers location area. It is inherited
     * from the running java process.
     */
    public final static String LOC_PROPERTY_SERVERS_DIR = "alpine.servers.dir";

    /**
     * String identifying an alpine server instance location area. It is
     * inherited from the running java process.
     */
    public final static String LOC_PROPERTY_SERVER_DIR = "alpine.server.dir";

    /**
     * String identifying the shared installation repository location area.
     * Represents the top directory of the shared installation. It is inherited
     * from the running java process.
     */
    public final static String LOC_PROPERTY_S_REPO_DIR = "shared.repo.dir";

    /**
     * String identifying the shared application location. Represents the top
     * directory of the shared application location. It is inherited from the
     * running java process.
     */
    public final static String LOC_PROPERTY_S_APP_DIR = "shared.app.dir";

    /**
     * String identifying the shared configuration location. Represents the top
     * directory of the shared configuration location. It is inherited from the
     * running java process.
     */
    public final static String LOC_PROPERTY_S_CONFIG_DIR = "shared.config.dir";

    /**
     * String identifying the shared resource location. Represents the top
     * directory of the shared resource location. It is inherited from the
     * running java process.
     */
    public final static String LOC_PROPERTY_S_RESC_DIR = "shared.resource.dir";

    /**
     * Runtime area for user assets.
     */
    public static final String LOC_AREA_NAME_USR = "usr";

    /**
     * Runtime application location for server instance.
     */
    public static final String LOC_AREA_NAME_APPLICATION = "applications";

    /**
     * Runtime configuration location for a server instance.
     */
    public static final String LOC_AREA_NAME_CONFIG = "configuration";

    /**
     * The name of the repository directory in the install directory.
     */
    public static final String LOC_AREA_NAME_REPOSITORY = "repository";

    /**
     * Runtime resource location for a server instance.
     */
    public static final String LOC_AREA_NAME_RESOURCES = "resources";

    /**
     * Runtime location for all server instances.
     */
    public static final String LOC_AREA_NAME_SERVERS = "servers";

    /**
     * Runtime location for the lib directory.
     */
    public final static String LOC_AREA_NAME_LIB = "lib";

    /**
     * Runtime working area for a server instance.
     */
    public static final String LOC_AREA_NAME_WORKING = "workarea";

    /**
     * Default server name when none is specified
     */
    public static final String DEFAULT_SERVER_NAME = "defaultServer";

    /**
     * Name of the property used to specify an alternate properties key so as to
     * insert or override the default "framework.classloader" property. This
     * enable access to multiple classloader types within the same framework.
     */
    public final static String INITPROP_CLASSLOADER = "framework.classloader";

    /**
     * Property to determine if a server configuration file should be created
     */
    public static final String INITPROP_CREATE_SERVER = "alpine.create.server";

    /**
     * Name of the property used to specify an alternate log provider to use with
     * the framework. This value overrides the default specified in the manifest
     * file and the value specified in the bootstrap properties file (if one has
     * been specified).
     */

    public static final String INITPROP_LOG_PROVIDER_CLASSES = "alpine.log.provider.classes";

    /**
     * Cached list of the delimited path used during the initial bootstrap
     * process. Used to optimize the bootstrap processing when possible.
     */
    public final static String CACHE_BOOTSTRAP_PATH = "bootstrap.path";

    /**
     * Name of the cached configurator class.
     */
    public final static String CACHE_CONFIGURATOR = "configurator.class";

    /**
     * Name of the cache property holding the the framework definition file name
     * without path. This is used when building the path to the definition file.
     */
    public final static String CACHE_FRAMEWORK_DEF = "framework.def";

    /**
     * Name of the cache property holding the the framework kernel name without
     * path. This is used when building the path to the definition file.
     */
    public final static String CACHE_KERNEL_DEF = "kernel";

    /**
     * Name of the cache property holding the the framework definition file name
     * with path relative to the install root.
     */
    public final static String CACHE_FRAMEWORK_DEF_PATH = "framework.def.path";

    /**
     * Name of the cache property holding the the framework kernel name with
     * path. relative to the install root. This is used when building the path
     * to the kernel definition.
     */
    public final static String CACHE_KERNEL_DEF_PATH = "kernel.path";

    /**
     * Name of the cache property used to cache the framework jar name without
     * path. This is used when building the path to the framework jar.
     */
    public final static String CACHE_FRAMEWORK_JAR = "framework.jar";

    /**
     * Name of the cache property holding the framework name with path relative
     * to the install root.
     */
    public final static String CACHE_FRAMEWORK_JAR_PATH = "framework.jar.path";
    /**
     * Name of the property holding the cleanup requirements of the
     * framework between server restarts.
     */
    public final static String INITPROP_EQX_CLEAN = "osgi.clean";
}
