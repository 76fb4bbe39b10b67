/*
 * Resolves the directory layout and the initial property map for one server before the framework
 * starts. configure is the entry point: it reads an optional explicit boot properties URI, picks
 * the server name, and derives the install, instance, servers, server and shared directories from
 * properties or defaults. Along the way it may create a missing server with default files and
 * merges the server's own bootstrap.properties. It then writes the resolved locations back into
 * the map and expands $(name) symbols. The other accessors read the fields and map that configure
 * fills, so they assume it has run, and property lookups try the map first and then system
 * properties.
 */
package com.ibm.alpine.bootstrap;

import com.ibm.alpine.bootstrap.internal.BootstrapConstants;
import com.ibm.alpine.bootstrap.internal.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for managing locations of configuration properties and configuration info
 */
public class BootstrapConfig {

    /**
     * Matches one $(name) token, where group 1 is the name and may not contain $, ( or ). For
     * "$(a)/$(b)" the first find yields group 1 "a" and group 0 "$(a)".
     */
    final static Pattern    SYMBOL_DEF      = Pattern.compile("\\$\\(([^\\$\\(\\)]*?)\\)");
    /**
     * Directory holding the bootstrap jar. It is also the default parent for the install root and
     * the first entry of the search path.
     */
    protected final File    bootstrapLib;
    /**
     * These location fields stay null until configure sets them, and isConfigured tests
     * instanceRoot.
     */
    protected File          installRoot     = null;
    protected File          instanceRoot    = null;
    protected File          serversRoot     = null;
    protected File          serverDir       = null;
    protected File          serverWorkarea  = null;
    protected File          localRepoRoot   = null;
    protected File          localConfigRoot = null;
    protected File          localAppRoot    = null;
    protected File          localResourceRoot = null;
    /**
     * Default server name
     */
    protected String        serverName      = "defaultServer";

    /**
     * Set only when an explicit boot properties URI was given or the server's bootstrap.properties
     * exists; otherwise it stays null.
     */
    protected String        bootPropsURIString;
    /**
     * Config root as a URL string, taken from alpine.configroot.uri or from a readable server.cfg
     * in the server directory; null when neither is found.
     */
    protected String        configRootURIString;

    /**
     * Created by configure with bootstrapLib as its only element, so the search path methods need
     * configure to have run.
     */
    protected ArrayList<File>   searchPath;
    /**
     * The caller's own map passed to configure, not a copy: configure removes and adds keys in it,
     * and getFrameworkProperties hands the same object back.
     */
    protected Map<String, Object> initProps;

    public BootstrapConfig() {
        // Get the location of the bootstrap jar file - assume this is the
        // root for all system configuration
        File file = Utils.getBootstrapJar();
        String path = file.getAbsolutePath();
        // When the bootstrap location is a jar file, only its directory is kept, including the
        // trailing separator, so /opt/alpine/lib/bootstrap.jar becomes /opt/alpine/lib/. A
        // directory path is used unchanged.
        if (file.isFile()) {
            int pathIndex = path.lastIndexOf(File.separatorChar);
            if (pathIndex != -1) {
                path = path.substring(0, pathIndex + 1);
            }
        }
        bootstrapLib = new File(path);
    }

    /**
     * Must be called before any location getter, printLocations or setSystemProperties. Each step
     * reads properties that earlier steps may have merged, so the order below matters. Failures
     * surface as LocationException, LaunchException or IllegalArgumentException.
     */
    public void configure(Map<String, Object> initProps) throws LocationException {
        if (initProps == null) {
            throw new IllegalArgumentException("Initial properties can not be null");
        }
        this.initProps = initProps;

        boolean useDefaultBootProps = true;
        URL bootURL = null;
        // The boot properties URI key is removed from the map, so it is not passed on in the
        // framework properties, and it is looked up only in the map, not in system properties.
        String bootConfigURIString = (String)initProps.remove("alpine.bootprop.uri");
        if (bootConfigURIString != null) {
            // getURL throws LocationException when the string cannot be resolved; the URL's string
            // form is what getBootPropsURIString later returns.
            bootURL = getURL(bootConfigURIString, "error.bootPropsURI");
            bootPropsURIString = bootURL.toString();
            useDefaultBootProps = false;
            // Merged before the server name and directories are read, so that the explicit file
            // can set them; entries already in the map win over the file's values.
            mergeProperties(initProps, bootURL, null);
            // Afterwards, any system property named like a map key replaces the map value.
            getSystemPropertyOverrides();
        }

        setServerName();

        // Server instance directories
        String installDirStr = (String)get("alpine.install.dir");
        String instanceDirStr = (String)get("alpine.instance.dir");
        String serversDirStr = (String)get("alpine.servers.dir");
        String serverDirStr = (String)get("alpine.server.dir");

        // Installation root directory
        if (installDirStr == null) {
            // The default install root is the parent of the bootstrap directory, so
            // /opt/alpine/lib/ gives /opt/alpine.
            installRoot = bootstrapLib.getParentFile();
        } else {
            installRoot = assertDirectory(installDirStr, "alpine.install.dir");
        }
        // Instance root directory
        if (instanceDirStr == null) {
            // Default instance location is the usr folder under the install root
            instanceRoot = new File(installRoot, "usr");
        } else {
            instanceRoot = assertDirectory(instanceDirStr, "alpine.instance.dir");
        }
        // Servers root directory
        if (serversDirStr == null) {
            serversRoot = new File(instanceRoot, "servers");
        } else {
            serversRoot = assertDirectory(serversDirStr, "alpine.servers.dir");
        }
        // Server directory
        if (serverDirStr == null) {
            // With all defaults the chain is install, usr, servers, then the server name, giving
            // /opt/alpine/usr/servers/defaultServer with workarea below it.
            serverDir = new File(serversRoot, serverName);
        } else {
            serverDir = assertDirectory(serverDirStr, "alpine.server.dir");
        }
        // Server workarea
        serverWorkarea = new File(serverDir, "workarea");

        // Resolved before verifyNewServer, because a null config root there makes a new server get
        // a default server.cfg.
        configRootURIString = (String)get("alpine.configroot.uri");
        if (configRootURIString != null) {
            URL url = getURL(configRootURIString, "error.badConfigRoot");
            configRootURIString = url.toString();
        }
        // Runs before the default bootstrap.properties is read, so a bootstrap.properties file
        // copied into a newly created server is merged in the next step.
        verifyNewServer(useDefaultBootProps, initProps);

        // The server's own bootstrap.properties is read only after the server directory is fixed.
        // Its values therefore cannot move the install, instance, servers or server directories,
        // but they can still set the shared directories read below.
        if (useDefaultBootProps) {
            File f = new File(serverDir, "bootstrap.properties");
            if (f.exists()) {
                bootPropsURIString = f.toURI().toString();
                // The base URL is null here, so the file URI string must be absolute, which
                // f.toURI() provides.
                mergeProperties(initProps, null, bootPropsURIString);
                getSystemPropertyOverrides();
            }
        }
        // The shared directories default to folders under the instance root, such as
        // /opt/alpine/usr/repository.
        String localRepoDirStr = (String)get("shared.repo.dir");
        String localAppDirStr = (String)get("shared.app.dir");
        String localCfgDirStr = (String)get("shared.config.dir");
        String localRescDirStr = (String)get("shared.resource.dir");

        // Local shared repository
        if (localRepoDirStr == null)
            localRepoRoot = new File(instanceRoot, "repository");
        else
            localRepoRoot = assertDirectory(localRepoDirStr, "shared.repo.dir");
        // Local configuration directory
        if (localCfgDirStr == null)
            localConfigRoot = new File(instanceRoot, "configuration");
        else
            localConfigRoot = assertDirectory(localCfgDirStr, "shared.config.dir");

        // Local applications directory
        if (localAppDirStr == null)
            localAppRoot = new File(instanceRoot, "applications");
        else
            localAppRoot = assertDirectory(localAppDirStr, "shared.app.dir");

        if (localRescDirStr == null)
            localResourceRoot = new File(instanceRoot, "resources");
        else
            localResourceRoot = assertDirectory(localRescDirStr, "shared.resource.dir");


        // Set location properties in framework init props
        initProps.put("alpine.install.dir",
                      installRoot.getAbsolutePath() + File.separatorChar);
        // Every location is written back as an absolute path ending in a separator, such as
        // /opt/alpine/usr/, replacing whatever the map held, so that $(name) expansion can append
        // file names directly.
        initProps.put("alpine.instance.dir",
                      instanceRoot.getAbsolutePath() + File.separatorChar);
        initProps.put("alpine.servers.dir",
                      serversRoot.getAbsolutePath() + File.separatorChar);
        initProps.put("alpine.server.dir",
                      serverDir.getAbsolutePath() + File.separatorChar);
        initProps.put("shared.repo.dir",
                      localRepoRoot.getAbsolutePath() + File.separatorChar);
        initProps.put("shared.resource.dir",
                      localResourceRoot.getAbsolutePath() + File.separatorChar);
        initProps.put("shared.config.dir",
                      localConfigRoot.getAbsolutePath() + File.separatorChar);
        initProps.put("shared.app.dir",
                      localAppRoot.getAbsolutePath() + File.separatorChar);
        initProps.put("alpine.lib.dir",
                      bootstrapLib.getAbsolutePath() + File.separatorChar);
        initProps.put("alpine.server.name", serverName);

        if (configRootURIString == null) {
            // Look for a server configuration file
            File f = getServerFile("server.cfg");
            // Only a file that exists and is readable becomes the config root; otherwise a notice
            // is printed and configRootURIString stays null.
            if (f.exists() && f.canRead()) {
                configRootURIString = f.toURI().toString();
                System.out.println(MessageFormat.format(BootstrapConstants.messages.getString("info.defaultConfigRoot"),
                                   configRootURIString));
            } else {
                System.out.println(BootstrapConstants.messages.getString("info.noConfigRoot"));
            }
        }

        // When no config root was found, the key is not added.
        if (configRootURIString != null)
            initProps.put("alpine.configroot.uri", configRootURIString);

        //Clearing the server logs if the clear logs property is set to true
        boolean clearLogs = Boolean.getBoolean("com.ibm.ws.ras.logs.clear");
        // Only an existing logs folder under an existing server directory is cleaned.
        if (clearLogs && serverDir.exists()) {
            File logs = new File(serverDir, "logs");
            if (logs.exists()) {
                Utils.recursiveClean(logs);
            }
        }

        //Resolve any internal symbol definitions in the map
        substituteSymbols(initProps);
        
        // Capacity 1 fits the single initial entry, and addSearchPathElement may grow the list
        // later.
        searchPath = new ArrayList<File>(1);
        searchPath.add(bootstrapLib);
    }

    /**
     * Ensure that the given path does not reference a file.
     *
     * @param dirName path of the directory
     * @param locName name of the location property, used in the error message
     * @return File for the directory
     * @throws LocationException if the path references a file
     */
    private File assertDirectory(String dirName, String locName) {

        // A path that does not exist yet passes; only an existing regular file is rejected. The
        // File is returned as given, so a relative path is later made absolute against the working
        // directory.
        File d = new File(dirName);
        if (d.isFile()) {
            throw new LocationException("Path must reference a directory",
                                        MessageFormat.format(BootstrapConstants.messages.getString("error.specifiedLocation"),
                                                             locName,
                                                             d.getAbsolutePath()));
        }
        return d;
    }

    public String getBootPropsURIString() {
        return bootPropsURIString;
    }

    public String getConfigRootURIString() {
        return configRootURIString;
    }

    protected void setServerName() {
        // The name comes from the map or system properties through get. The pattern allows word
        // characters, hyphen, plus and dot, and because of the * it also accepts an empty string.
        // A rejected name is printed to stderr and throws IllegalArgumentException, leaving
        // serverName at its default.
        String newServerName = (String)get("alpine.server.name");
        if (newServerName == null) {
            System.out.println(MessageFormat.format(BootstrapConstants.messages.getString("info.defaultServer"),
                                                    "defaultServer"));
            return;
        } else if (!newServerName.matches("[\\w\\d\\-\\+\\.]*")) {
            // for NLS support
            System.err.println(MessageFormat.format(BootstrapConstants.messages.getString("error.serverNameCharacter"),
                                                    newServerName));
            throw new IllegalArgumentException("Bad server name");
        }
        serverName = newServerName;
        return;
    }

    /*
     * System.getProperty may have been set on command line, override initial
     * settings.
     */
    private void getSystemPropertyOverrides() {
        String newValue = null;
        // For each key already in the map, clearProperty removes a same-named system property and
        // returns its old value, which then replaces the map value. The system property is gone
        // afterwards, including any that addMissingProperties has just set.
        for (String key : initProps.keySet()) {
            newValue = System.clearProperty(key);
            if (newValue != null)
                initProps.put(key, newValue);
        }
    }

    /**
     * Publishes the same resolved locations that configure wrote into the map, except the
     * workarea. It reads the fields directly, so configure must have completed first.
     */
    public void setSystemProperties() {
        System.setProperty("alpine.install.dir",
                           installRoot.getAbsolutePath() + File.separatorChar);
        System.setProperty("alpine.instance.dir",
                           instanceRoot.getAbsolutePath() + File.separatorChar);
        System.setProperty("alpine.servers.dir",
                           serversRoot.getAbsolutePath() + File.separatorChar);
        System.setProperty("alpine.server.dir",
                           serverDir.getAbsolutePath() + File.separatorChar);
        System.setProperty("shared.repo.dir",
                           localRepoRoot.getAbsolutePath() + File.separatorChar);
        System.setProperty("shared.resource.dir",
                           localResourceRoot.getAbsolutePath() + File.separatorChar);
        System.setProperty("shared.config.dir",
                           localConfigRoot.getAbsolutePath() + File.separatorChar);
        System.setProperty("shared.app.dir",
                           localAppRoot.getAbsolutePath() + File.separatorChar);
        System.setProperty("alpine.lib.dir",
                           bootstrapLib.getAbsolutePath() + File.separatorChar);
        System.setProperty("alpine.server.name", serverName);
    }

    public Object get(final String key) {
        if (key == null)
            return null;

        // Map entries win. Only a missing or null entry falls back to System.getProperty, run
        // privileged so that a security manager checks this code's permissions. Any exception from
        // that lookup is swallowed and the result is null.
        Object value = initProps.get(key);
        if (value == null) {
            try {
                value = AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                    @Override
                    public Object run() throws Exception {
                        return System.getProperty(key);
                    }
                });
            } catch (Exception ex) {
            }
        }
        return value;
    }

    /**
     * A null key is ignored and returns null; otherwise the previous value is returned, as Map.put
     * does. remove treats a null key the same way.
     */
    public Object put(String key, Object value) {
        if (key == null)
            return null;
        return initProps.put(key, value);
    }

    public Object remove(String key) {
        if (key == null)
            return null;
        return initProps.remove(key);
    }

    public String printLocations(boolean formatOutput) {
        if (!isConfigured()) {
            // Before configure, this returns Object's default string with a marker instead of
            // reading null fields.
            return super.toString() + " (not configured)";
        }

        StringBuilder sb = new StringBuilder();
        if (formatOutput) {
            // Each label is right-aligned in a 26-character column, followed by the path with a
            // trailing separator, one entry per line.
            Formatter f = new Formatter();
            f.format("%26s:  %s%n", "Alpine install", installRoot.getAbsolutePath() + File.separatorChar);
            f.format("%26s:  %s%n", "Alpine system libraries", bootstrapLib.getAbsolutePath() + File.separatorChar);
            f.format("%26s:  %s%n", "Alpine instance", instanceRoot.getAbsolutePath() + File.separatorChar);
            f.format("%26s:  %s%n", "Alpine servers", serversRoot.getAbsolutePath() + File.separatorChar);
            f.format("%26s:  %s%n", "Server", serverDir.getAbsolutePath() + File.separatorChar);
            f.format("%26s:  %s%n", "Server workarea", serverWorkarea.getAbsolutePath() + File.separatorChar);
            f.format("%26s:  %s%n", "Shared applications", localAppRoot.getAbsolutePath() + File.separatorChar);
            f.format("%26s:  %s%n", "Shared configuration", localConfigRoot.getAbsolutePath() + File.separatorChar);
            f.format("%26s:  %s%n", "Shared repository", localRepoRoot.getAbsolutePath() + File.separatorChar);
            f.format("%26s:  %s%n", "Shared resources", localResourceRoot.getAbsolutePath() + File.separatorChar);
            sb.append(f.toString());
        } else {
            // The compact form is name=path pairs, each ending with a comma, including the last
            // one.
            sb.append("installRoot=").append(installRoot.getAbsolutePath()).append(File.separatorChar).append(",");
            sb.append("bootstrapLib=").append(bootstrapLib.getAbsolutePath()).append(File.separatorChar).append(",");
            sb.append("instanceRoot=").append(instanceRoot.getAbsolutePath()).append(File.separatorChar).append(",");
            sb.append("serversRoot=").append(serversRoot.getAbsolutePath()).append(File.separatorChar).append(",");
            sb.append("serverDir=").append(serverDir.getAbsolutePath()).append(File.separatorChar).append(",");
            sb.append("serverWorkarea=").append(serverWorkarea.getAbsolutePath()).append(File.separatorChar).append(",");
            sb.append("localAppRoot=").append(localAppRoot.getAbsolutePath()).append(File.separatorChar).append(",");
            sb.append("localConfigRoot=").append(localConfigRoot.getAbsolutePath()).append(File.separatorChar).append(",");
            sb.append("localRepoRoot=").append(localRepoRoot.getAbsolutePath()).append(File.separatorChar).append(",");
            sb.append("localResourceRoot=").append(localResourceRoot.getAbsolutePath()).append(File.separatorChar).append(",");
        }
        return(sb.toString());
    }

    public boolean isConfigured() {
        // instanceRoot is set part-way through configure, after the server name and install root
        // are resolved.
        return this.instanceRoot != null;
    }

    /**
     * @return the serverName
     */
    public String getServerName() {
        return serverName;
    }

    public List<File> getSystemSearchPath() {
        // Returns the live list, so callers see entries added later.
        return searchPath;
    }

    public void addSearchPathElement(File f) {
        // Null, missing or non-directory entries are dropped without notice, and duplicates are
        // not checked.
        if (f != null && f.isDirectory()) {
            searchPath.add(f);
        }
    }
    /**
     * Return a java.io.File for a path relative to the server root
     * 
     * @param relativeServerPath Path relative to the root of the server
     * @return Full path to element specified by relative path
     */
    public File getServerFile(String relativeServerPath) {
        // A null relative path returns the server directory itself.
        if (relativeServerPath == null)
            return serverDir;

        return(new File(serverDir, relativeServerPath));
    }
    /**
     * Return a java.io.File for a path relative to the server workarea
     * 
     * @param relativeServerWorkareaPath Path relative to the server workarea
     * @return Full path to element specified by relative path
     */
    public File getServerWorkareaFile(String relativeServerWorkareaPath) {
        // A null relative path returns the workarea directory itself.
        if (relativeServerWorkareaPath == null)
            return serverWorkarea;

        return(new File(serverWorkarea, relativeServerWorkareaPath));
    }

    /**
     * @return the path of the bootstrap library directory
     */
    public String getBootstrapPath() {
        return bootstrapLib.getAbsolutePath() + File.separatorChar;
    }

    /**
     * Read a property file and add its keys and values that are not yet present to the target Map,
     * then process any files named in its bootstrap.include property.
     * 
     * @param target Map the properties are merged into
     * @param baseURL base URL of the property file
     * @param urlStr URL of the property file, relative to baseURL
     * @throws LocationException
     */
    protected void mergeProperties(Map<String, Object> target, URL baseURL, String urlStr) {
        String includes = null;
        try {
            URL url;
            // With only a base URL, the base itself is read; otherwise urlStr is resolved against
            // the base, so a.properties beside file:/srv/s1/bootstrap.properties becomes
            // file:/srv/s1/a.properties. A null base needs an absolute urlStr.
            if (baseURL != null && urlStr == null)
                url = baseURL;
            else
                url = new URL(baseURL, urlStr);
            Properties p = Utils.getProperties(url.openStream());
            // bootstrap.include is taken out before merging, so it never lands in the map. Because
            // only missing keys are added, the first definition wins: the caller's map first, then
            // the including file, then its includes in list order.
            includes = (String)p.remove("bootstrap.include");
            // Add only the properties that weren't already defined to avoid overwriting
            addMissingProperties(p, target);
            // If bootstrap.include was specified, process each property file and add property values
            // to external properties Map
            if (includes != null)
                processIncludes(target, url, includes);
         } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new LocationException("Bad bootstrap.properties URI: " + urlStr,
                                        MessageFormat.format(BootstrapConstants.messages.getString("error.bootPropsURI"),
                                                             urlStr,
                                                             e.getMessage()),
                                        e);
        } catch (IOException e) {
            throw new LocationException("IOException reading bootstrap.properties: " + urlStr,
                                        MessageFormat.format(BootstrapConstants.messages.getString("error.bootPropsStream"),
                                                             urlStr,
                                                             e),
                                        e);
        }
    }

    protected void addMissingProperties(Properties source, Map<String, Object>target) {
        if (source == null ||
            source.isEmpty() ||
            target == null)
            return;

        String value;
        // stringPropertyNames lists only entries whose key and value are both Strings.
        for (String key : source.stringPropertyNames()) {
            if (!target.containsKey(key)) {
                value = source.getProperty(key);
                target.put(key, value);
                // Each added value is also set as a system property, unless one of the same name
                // is already set, so that a -D value still overrides the file's.
                if (System.getProperty(key) == null)
                    System.setProperty(key, value);
            }
        }
    }

    protected void processIncludes(Map<String, Object> mergeProps, URL rootURL, String includeProps) {
        if (includeProps == null)
            return;

        // Trims the list and splits on commas with surrounding whitespace, so " a.properties ,
        // b.properties" gives two names. Each name is resolved against the including file's URL
        // and merged in order, recursing into its own includes.
        String[] props = includeProps.trim().split("\\s*,\\s*");
        for (String pname : props) {
            mergeProperties(mergeProps, rootURL, pname);
        }
    }
    
    //Support $() property definitions in the bootstrap map
    private void substituteSymbols(Map<String, Object> initProps) {
        // Only the first $(name) in each String value is examined. The name is looked up in this
        // map only, not in system properties, and the token is left as is when the name is absent
        // or its value is not a String.
        for(Map.Entry<String, Object> entry : initProps.entrySet()){
            Object value = entry.getValue();
            if(value instanceof String){
                String strValue = (String)value;
                Matcher m = SYMBOL_DEF.matcher(strValue);
                if(m.find()){
                    String symbol = m.group(1);
                    Object expansion = initProps.get(symbol);
                    if(expansion!=null && expansion instanceof String){
                        // replace swaps every occurrence of that same token, so "$(d)x$(d)" with d
                        // set to /s/ becomes /s/x/s/. setValue changes only the value, never the
                        // key set being iterated.
                        entry.setValue(strValue.replace(m.group(0),(String)expansion));
                    }
                }
            }
        }
    }
    
    public String replaceSymbols(String str) {
        //Support $() property definitions in the bootstrap map
        Matcher m = SYMBOL_DEF.matcher(str);
        if(m.find()){
            String symbol = m.group(1);
            Object expansion = get(symbol);
            if(expansion!=null && expansion instanceof String){
                return str.replace(m.group(0),(String)expansion);
            }
        }
        return str;
    }
    
    /**
     * Tries, in order, an existing readable file at the literal path, a parsed URI turned into a
     * URL, and a relative URI or path resolved first against the server directory and then against
     * user.dir. Failure throws LocationException using the message under msgKey. When configure
     * resolves the boot properties URI, serverDir is still null, so only user.dir applies there.
     */
    protected URL getURL(String uriString, String msgKey) {
        URI uri = null;
        URL url = null;
        File f, userDir;
        //Locations without a scheme may be resolved relative to the user directory
        userDir = new File(System.getProperty("user.dir"));
        
        //Check for a simple file name, and if one exists, use it
        f = new File(uriString);
        // The File resolves against the working directory, so this covers plain absolute and
        // relative file paths.
        if(f.exists() && f.canRead() && f.isFile()){
            return uriToURL(f.toURI());
        } else {
          // See if we have a URI or URL string

          try {
              uri = new URI(uriString);
          } catch (URISyntaxException e) {
              // Maybe the string won't quote properly - for example if you specify
              // "D:\foo" - backslash is illegal in a URI. It works when you use it
              // in a URL, because the URL constructor just replaces the scheme
              // portion - it doesn't re-quote or parse the rest of the URL.
              try {
                  // This constructor quotes characters that are illegal in a URI instead of
                  // rejecting them.
                  uri = new URI(null, null, uriString, null);
              } catch (URISyntaxException e1) {
                // Ok, not a valid absolute URI, try a relative resolution
                // against the server directory
                if (serverDir != null) {
                    // Reached only when the string cannot be made into a URI at all, so it is
                    // tried as a plain file name instead.
                    f = new File(serverDir, uriString);
                    if (f.exists() && f.canRead() && f.isFile())
                        url = uriToURL(f.toURI());
                }
                // Try a relative match from user.dir
                if (url == null) {
                    f = new File(userDir, uriString);
                    if (f.exists() && f.canRead() && f.isFile())
                       url = uriToURL(f.toURI());
                }
                // If url is still null, report a URI message
                if (url == null) {
                    // The message reports the parse error from the first URI attempt.
                    throw new LocationException("Badly formed URI: " + uriString,
                                                MessageFormat.format(BootstrapConstants.messages.getString(msgKey),
                                                                     uriString,
                                                                     e.getMessage()));
                }
              }
            }

            // Try to create a URL from the URI
            if (uri != null && url == null) {
              try {
                  // toURL throws IllegalArgumentException for a relative URI, which sends it to
                  // the relative resolution below; a scheme with no protocol handler gives
                  // MalformedURLException.
                  url = uri.toURL();
              } catch (IllegalArgumentException e) {
                // resolve the URI as a relative URI - first against the server
                // directory, then against user.dir
                if (url == null && serverDir != null) {
                    url = resolveRelativeURL(serverDir, uri);
                }
                if (url == null) {
                    url = resolveRelativeURL(userDir, uri);
                }
                if (url == null) {
                    throw new LocationException("Unresolveable relative URL: "  + uriString,
                                                MessageFormat.format(BootstrapConstants.messages.getString(msgKey),
                                                                     uriString,
                                                                     e.getMessage()));
                }
              } catch (MalformedURLException e) {
                  // Report the error in the framework location message format
                  throw new LocationException("Badly formed URL: "  + uriString,
                                              MessageFormat.format(BootstrapConstants.messages.getString(msgKey),
                                                                   uriString,
                                                                   e.getMessage()));
              }
            }
          // If we still don't have a URL, report an error message
          if (url == null)
              throw new LocationException("Supplied URI could not be resolved: " + uriString,
                                          MessageFormat.format(BootstrapConstants.messages.getString(msgKey),
                                                               uriString,
                                                               "URI could not be resolved"));
        }
        return url;
    }
    
    private URL uriToURL(URI uri) {
        try {
            // Returns null instead of throwing, so callers test for null and move on to the next
            // location.
            return uri.toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }
    
    private URL resolveRelativeURL(File root, URI uri) {
        try {
            // File.toURI ends an existing directory's URI with a slash, so resolving
            // boot.properties against /srv/s1 gives file:/srv/s1/boot.properties. A missing
            // directory lacks the slash, and resolution replaces its last segment instead.
            URI resolvedURI = root.toURI().resolve(uri);
            // If we made a new URI, make sure it exists before we turn it into a URL
            File f = new File(resolvedURI);
            // A readable directory also passes this check.
            if (f.exists() && f.canRead())
                return resolvedURI.toURL();
            else
                return null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Create the server directory and its default files if the server does not exist yet.
     *
     * @param useDefaultBootProps whether the default bootstrap.properties should be created
     * @param initProps initial properties
     * @throws LaunchException
     */
    protected void verifyNewServer(boolean useDefaultBootProps, Map<String, Object> initProps) throws LaunchException {
        // If the server folder does not exist....
        if (!serverDir.exists()) {
            // Create the server only if requested or if it is the default server
            if ("true".equals(initProps.get("alpine.create.server")) ||
                "defaultServer".equals(serverName)) {
                // Create new server
                try {
                    // Reached only for a missing server directory when alpine.create.server is the
                    // String "true" in the map or the name is defaultServer. mkdirs also creates
                    // missing parents such as usr/servers. Any exception in this block, including
                    // the LaunchException for a failed mkdirs, is caught below and rethrown as a
                    // new LaunchException carrying its message.
                    if (!serverDir.mkdirs()) {
                        throw new LaunchException("Unable to create server directory " + serverDir.getAbsolutePath(),
                                                  MessageFormat.format(BootstrapConstants.messages.getString("error.creatingNewServer"),
                                                                       serverName,
                                                                       serverDir.getAbsolutePath(),
                                                                       ""));
                    }
                    System.out.println(MessageFormat.format(BootstrapConstants.messages.getString("info.newServerCreated"),
                                                            serverName));

                    // For the new server, hydrate bootstrap.properties if necessary
                    if (useDefaultBootProps) {
                        File f = getServerFile("bootstrap.properties");
                        // The default bootstrap.properties is copied from the classpath only when
                        // no explicit boot properties URI was given, and configure merges it in
                        // its next step.
                        Utils.copyIO(getClass().getResourceAsStream("/alpine/server/bootstrap.properties"),
                                     new FileOutputStream(f));
                    }
                    
                    //If no config root was specified, create a default server configuration file.
                    if (configRootURIString == null) {
                        // server.cfg is written only when no config root was specified, which lets
                        // configure pick it up as the default config root afterwards.
                        File f = getServerFile("server.cfg");
                        Utils.copyIO(getClass().getResourceAsStream("/alpine/server/server.cfg"),
                                     new FileOutputStream(f));
                    }
                } catch (Exception e) {
                    throw new LaunchException("Error occurred while trying to create new server " + serverName,
                                              MessageFormat.format(BootstrapConstants.messages.getString("error.creatingNewServer"),
                                                                   serverName,
                                                                   serverDir.getAbsolutePath(),
                                                                   e.getMessage()),
                                              e);
                }
            } else {
                // For any other server name without the create flag, a missing directory is an
                // error rather than being created.
                throw new LaunchException("Server directory does not exist, and --create option not specified for " + serverName,
                                          MessageFormat.format(BootstrapConstants.messages.getString("error.noExistingServer"),
                                                               serverName,
                                                               serverDir.getAbsolutePath()));
            }
        }
    }
    
    public Map<String, Object> getFrameworkProperties() {
        // Returns the caller's map as modified by configure, or null before configure has run.
        return this.initProps;
    }

}
