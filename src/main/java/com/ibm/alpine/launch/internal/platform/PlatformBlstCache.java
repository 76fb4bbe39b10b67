package com.ibm.alpine.launch.internal.platform;

import com.ibm.alpine.bootstrap.internal.PlatformBlst;
import com.ibm.alpine.bootstrap.internal.PlatformCache;
import com.ibm.websphere.ras.Tr;
import com.ibm.websphere.ras.TraceComponent;
import com.ibm.websphere.ras.annotation.TraceOptions;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.ras.internal.annotation.InjectedTrace;
import com.ibm.ws.ras.internal.annotation.TraceObjectField;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;

@TraceOptions( //
        traceGroups = {}, //
        traceGroup = "", //
        messageBundle = "", //
        traceExceptionThrow = false, //
        traceExceptionHandling = false //
)
@TraceObjectField( //
        fieldName = "$$$tc$$$", //
        fieldDesc = "Lcom/ibm/websphere/ras/TraceComponent;")
/**
 * A list of bundle jar file cache entries. This class can parse and verify the
 * list of bundle jar files for changes to the content. It also has a number of
 * getters and setters for writing to and parsing the entries.
 */
public class PlatformBlstCache extends PlatformCache {

    public static final String CACHE_FILE = "platform" + File.separator + "platform.bundles.blst";

    /**
     * The property key under which the cache version is stored
     */
    public static final String CACHE_VERSION_PROP = "cache.version";
    /**
     * The most recent version of the cache
     */
    public static final int CACHE_VERSION = 1;

    /**
     * Value returned when a record has no start level
     */
    private static final String NO_START_LEVEL = "";

    /**
     * Separator between the fields of a record
     */
    private static final String SEP = ";";

    /**
     * The cache version read from the stored cache properties
     */
    int listVersion;

    /**
     * Whether to use bundle ID
     */
    boolean useBundleId;

    /**
     * Whether to use start level
     */
    boolean useStartLevel;

    /**
     * Any attributes that must be added to the cache properties
     */
    private HashMap<String, String> extraAttributes;

    /**
     * The serialVersionId
     */
    static final long serialVersionUID = 4264389836878546987L;

    /** The trace component. */
    private static final TraceComponent $$$tc$$$ = Tr.register(PlatformBlstCache.class);

    /**
     * Create a blst list (file that manages file path, bundle ID, start level,
     * modification time and file size for bundles)
     *
     * @param install
     *            The directory for the current install root
     */
    @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
            "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
    public PlatformBlstCache(File install) {
        super(install);
        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.entry($$$tc$$$, "<init>", install);

        /*
         * By default, use bundle ID and start level in the cache
         */
        useBundleId = true;
        useStartLevel = true;

        extraAttributes = new HashMap<String, String>();

        /*
         * Reset the cache if its stored version is not the current version
         */
        if (listVersion != CACHE_VERSION) {
            this.reset();
        }
        listVersion = CACHE_VERSION;
        extraAttributes.put(CACHE_VERSION_PROP, Integer.toString(CACHE_VERSION));

        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.exit(this, $$$tc$$$, "<init>", this);
    }

    /**
     * @see com.ibm.alpine.bootstrap.internal.PlatformCache#reset()
     */
    @Override
    @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
            "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
    public void reset() {
        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.entry(this, $$$tc$$$, "reset");
        super.reset();

        useBundleId = true;
        useStartLevel = true;

        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.exit(this, $$$tc$$$, "reset");
    }

    /**
     * Test if the blst entries match this cache. The cache is invalidated if
     * the stored entry count differs from the list size or if any entry of the
     * list is missing. If the start levels of matching entries differ, start
     * levels are no longer used.
     *
     * @param blstA
     *            The list of bundle jars to match with
     * @param blstAName
     *            The property key holding the entry count of the list
     */
    @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
            "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
    public void testContainsAll(PlatformBlst blstA, String blstAName) {
        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.entry(this, $$$tc$$$, "testContainsAll", blstA, blstAName);

        if (isStale()) {
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.exit(this, $$$tc$$$, "testContainsAll");
            return;
        }

        /*
         * Compare the stored entry count with the size of the list. If it does
         * not match up, then invalidate.
         */
        String blstCountValue = props.remove(blstAName);
        extraAttributes.put(blstAName, blstCountValue);

        int countIntegerValue = 0;
        try {
            if (blstCountValue != null) {
                countIntegerValue = Integer.parseInt(blstCountValue);
            }
        } catch (NumberFormatException nfe) {
            /*
             * Record the failure and continue with a count of zero.
             */
            FFDCFilter.processException(nfe, "com.ibm.alpine.launch.internal.platform.PlatformBlstCache", "120", this,
                    new Object[] { blstA, blstAName });
        }

        if (null == blstA) {
            if (0 != countIntegerValue) {
                invalidate();
            }
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.exit(this, $$$tc$$$, "testContainsAll");
            return;
        }

        if (countIntegerValue != blstA.size()) {
            invalidate();
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.exit(this, $$$tc$$$, "testContainsAll");
            return;
        }

        /*
         * Every entry must be present; if any start level differs, stop using
         * start levels.
         */
        for (Map.Entry<String, String> attribute : blstA.entrySet()) {
            String thisValue = get(attribute.getKey());

            /*
             * If the entry is not found, then invalidate the list. Assume the
             * blst file has changed somehow.
             */
            if (thisValue == null) {
                invalidate();
                if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                    Tr.exit(this, $$$tc$$$, "testContainsAll");
                return;
            }

            String thisLevel = extractStartLevel(thisValue);
            String thatLevel = extractStartLevel(attribute.getValue());

            if (!thisLevel.equals(thatLevel)) {
                useStartLevel = false;
            }
        }
        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.exit(this, $$$tc$$$, "testContainsAll");
    }

    /**
     * Add all of the entries to this list.
     *
     * @param blstA
     *            The list of bundle jars to add
     * @param blstAName
     *            The property key under which the entry count is stored
     */
    @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
            "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
    public void putAll(PlatformBlst blstA, String blstAName) {
        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.entry(this, $$$tc$$$, "putAll", blstA, blstAName);

        if (null == blstA) {
            extraAttributes.put(blstAName, "0");
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.exit(this, $$$tc$$$, "putAll");
            return;
        }

        for (Map.Entry<String, String> entry : blstA.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }

        extraAttributes.put(blstAName, Integer.toString(blstA.size()));
        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.exit(this, $$$tc$$$, "putAll");
    }

    /**
     * Extract a start level from a record entry.
     *
     * @param propertyValue
     * @return start level
     */
    @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
            "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
    protected String extractStartLevel(String propertyValue) {
        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.entry(this, $$$tc$$$, "extractStartLevel", propertyValue);

        if (propertyValue != null) {
            int separator = propertyValue.indexOf(';');
            if (separator >= 0) {
                String value = propertyValue.substring(0, separator);
                if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                    Tr.exit(this, $$$tc$$$, "extractStartLevel", value);
                return value;
            } else if (propertyValue.length() > 0) {
                if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                    Tr.exit(this, $$$tc$$$, "extractStartLevel", propertyValue);
                return propertyValue;
            }
        }
        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.exit(this, $$$tc$$$, "extractStartLevel", NO_START_LEVEL);
        return NO_START_LEVEL;
    }

    /**
     * Record whether this is a clean start. On a clean start the stored bundle
     * IDs are not used.
     *
     * @param isCleanStart
     */
    @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
            "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
    public void markCleanStart(boolean isCleanStart) {
        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.entry(this, $$$tc$$$, "markCleanStart", isCleanStart);

        /*
         * Bundle IDs are only used when this is not a clean start
         */
        useBundleId = !isCleanStart;
        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.exit(this, $$$tc$$$, "markCleanStart");
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + props;
    }

    /** {@inheritDoc} */
    @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
            "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
    @Override
    protected void getAttributes() {
        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.entry(this, $$$tc$$$, "getAttributes");
        super.getAttributes();

        int newListVersion = 0;
        try {
            String version = props.remove(CACHE_VERSION_PROP);
            if (version != null) {
                newListVersion = Integer.parseInt(version);
            }
        } catch (NumberFormatException nfe) {
            /*
             * Record the failure and continue with a version of zero.
             */
            FFDCFilter.processException(nfe, "com.ibm.alpine.launch.internal.platform.PlatformBlstCache", "220", this,
                    new Object[0]);
        }
        listVersion = newListVersion;

        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.exit(this, $$$tc$$$, "getAttributes");
    }

    /** {@inheritDoc} */
    @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
            "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
    @Override
    public void store() {
        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.entry(this, $$$tc$$$, "store");
        for (Map.Entry<String, String> entry : extraAttributes.entrySet()) {
            props.put(entry.getKey(), entry.getValue());
        }
        super.store();
        for (String attrib : extraAttributes.keySet()) {
            props.remove(attrib);
        }
        if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
            Tr.exit(this, $$$tc$$$, "store");
    }

    /**
     * An entry which represents the fields in a line of the list file.
     */
    @TraceOptions( //
            traceGroups = {}, //
            traceGroup = "", //
            messageBundle = "", //
            traceExceptionThrow = false, //
            traceExceptionHandling = false //
    )
    @TraceObjectField( //
            fieldName = "$$$tc$$$", //
            fieldDesc = "Lcom/ibm/websphere/ras/TraceComponent;")
    public static final class BlstElement {
        /**
         * Unique key for this entry (i.e. jar file name)
         */
        String key;

        /**
         * Start level is just a simple integer
         */
        int startLevel;

        /**
         * Location of file on the disk
         */
        String fileLocation;

        /**
         * Bundle ID assigned by the OSGI framework in this instance of the JVM
         */
        long bundleId;

        /**
         * Modification time stamp of the bundle file
         */
        long modifiedTime;

        /**
         * File size in bytes
         */
        long fileSize;

        /**
         * Whether to use start level
         */
        final boolean useStartLevel;

        /**
         * Whether to use bundle ID
         */
        final boolean useBundleId;

        /**
         * The serialVersionId
         */
        static final long serialVersionUID = -1273232589382618911L;

        /** The trace component. */
        private static final TraceComponent $$$tc$$$ = Tr.register(BlstElement.class);

        /**
         * Construct a new list record.
         *
         * @param list
         */
        @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
                "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
        public BlstElement(PlatformBlstCache list) {
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.entry($$$tc$$$, "<init>", list);
            this.useStartLevel = list.useStartLevel;
            this.useBundleId = list.useBundleId;
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.exit(this, $$$tc$$$, "<init>", this);
        }

        /**
         * Reset the contents of the blst element.
         */
        @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
                "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
        private void reset() {
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.entry(this, $$$tc$$$, "reset");
            startLevel = 0;
            bundleId = 0;
            modifiedTime = 0;
            fileLocation = null;
            fileSize = 0L;
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.exit(this, $$$tc$$$, "reset");
        }

        /*
         * Parse out the data into this record element.
         *
         * @param listElement
         */
        @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
                "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
        public boolean parseRecord(Map.Entry<String, String> listElement) {
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.entry(this, $$$tc$$$, "parseRecord", listElement);
            reset();

            key = listElement.getKey();

            try {
                String propValue = listElement.getValue().trim();
                if (propValue.length() > 0) {
                    String[] fields = propValue.split("\\s*;\\s*");

                    switch (fields.length) {
                        case 5:
                            this.fileSize = Long.parseLong(fields[4]);
                        case 4:
                            this.modifiedTime = Long.parseLong(fields[3]);
                        case 3:
                            this.bundleId = useBundleId ? Long.parseLong(fields[2]) : 0;
                        case 2:
                            this.fileLocation = fields[1];
                        default:
                    }
                    this.startLevel = useStartLevel ? Integer.parseInt(fields[0]) : 0;
                }
            } catch (NumberFormatException e) {
                /*
                 * A numeric field of the record could not be parsed.
                 */
                FFDCFilter.processException(e, "com.ibm.alpine.launch.internal.platform.PlatformBlstCache$BlstElement", "302", this, new Object[] { listElement });
                if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                    Tr.exit(this, $$$tc$$$, "parseRecord", false);
                return false;
            }
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.exit(this, $$$tc$$$, "parseRecord", true);
            return true;
        }

        /**
         * If the start level is missing, then this will assign a default start
         * level
         *
         * @return Start level according to the bundle.list, limited to 2..7,
         *         or 5 if missing
         */
        @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
                "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
        public int getStartLevel() {
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.entry(this, $$$tc$$$, "getStartLevel");
            if (startLevel == 0) {
                if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                    Tr.exit(this, $$$tc$$$, "getStartLevel", LaunchConstants.LEVEL_CORE);
                return LaunchConstants.LEVEL_CORE;
            } else if (startLevel < LaunchConstants.LEVEL_BOOTSTRAP) {
                if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                    Tr.exit(this, $$$tc$$$, "getStartLevel", LaunchConstants.LEVEL_BOOTSTRAP);
                return LaunchConstants.LEVEL_BOOTSTRAP;
            } else if (startLevel > LaunchConstants.LEVEL_FEATURE_PREPARE) {
                if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                    Tr.exit(this, $$$tc$$$, "getStartLevel", LaunchConstants.LEVEL_FEATURE_PREPARE);
                return LaunchConstants.LEVEL_FEATURE_PREPARE;
            } else {
                if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                    Tr.exit(this, $$$tc$$$, "getStartLevel", startLevel);
                return startLevel;
            }
        }

        /**
         * Create a new properties value which reflects the bundle jar.
         *
         * @param bundle
         * @param jarFile
         * @param startLevel
         * @return the record value
         */
        @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
                "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
        public String updateRecord(Bundle bundle, File jarFile, int startLevel) {
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.entry(this, $$$tc$$$, "updateRecord", bundle, jarFile, startLevel);
            String sVal = startLevel + SEP + jarFile.getAbsolutePath() + SEP + bundle.getBundleId() + SEP + jarFile.lastModified() + SEP + jarFile.length();
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.exit(this, $$$tc$$$, "updateRecord", sVal);
            return sVal;
        }

        /**
         * Get the name of the jar file.
         *
         * @return the jarFileName
         */
        @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
                "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
        public String getJarFileName() {
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.entry(this, $$$tc$$$, "getJarFileName");
            String returnStr = key;
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.exit(this, $$$tc$$$, "getJarFileName", returnStr);
            return returnStr;
        }

        /**
         * @return The full file path where the jar lives on disk
         */
        @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
                "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
        public String getJarFilePath() {
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.entry(this, $$$tc$$$, "getJarFilePath");
            String returnStr = fileLocation;
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.exit(this, $$$tc$$$, "getJarFilePath", returnStr);
            return returnStr;
        }

        /**
         * @return The unique bundle ID assigned by the OSGI framework
         */
        @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
                "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
        public long getBundleId() {
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.entry(this, $$$tc$$$, "getBundleId");
            long returnLong = bundleId;
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.exit(this, $$$tc$$$, "getBundleId", returnLong);
            return returnLong;
        }

        /**
         * @return Bundle file's last modification date in ms since epoch
         */
        @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
                "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
        public long lastModified() {
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.entry(this, $$$tc$$$, "lastModified");
            long returnLong = modifiedTime;
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.exit(this, $$$tc$$$, "lastModified", returnLong);
            return returnLong;
        }

        /**
         * @return Bundle file's size in bytes
         */
        @InjectedTrace({"com.ibm.ws.ras.instrument.internal.bci.FFDCMethodAdapter",
                "com.ibm.ws.ras.instrument.internal.bci.AlpineTracingMethodAdapter"})
        public long size() {
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.entry(this, $$$tc$$$, "size");
            long returnLong = fileSize;
            if (TraceComponent.isAnyTracingEnabled() && $$$tc$$$.isEntryEnabled())
                Tr.exit(this, $$$tc$$$, "size", returnLong);
            return returnLong;
        }
    }
}
