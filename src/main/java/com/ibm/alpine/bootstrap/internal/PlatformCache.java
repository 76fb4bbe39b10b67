package com.ibm.alpine.bootstrap.internal;

import java.io.File;
import java.io.IOException;

/**
 * A <b>PlatformCache</b> is an extension of PersistedMap that holds cached
 * bootstrap values, persisted to a cache file.
 * <p>
 */
public class PlatformCache extends PersistedMap {
    public final static String CACHE_FILE = BootstrapConstants.PLATFORM_DIR_NAME + File.separator + "platform.cache";
    public final static String LOG_CACHE_FILE = BootstrapConstants.PLATFORM_DIR_NAME + File.separator + "logprovider.cache";
    protected boolean isStale = false;
    protected File cacheFile;

    /**
     * Construct a new PlatformCache.
     * 
     * @param file where to persist the data
     */
    public PlatformCache(File file) {
        super(file);
        this.cacheFile = file;
    }

    /**
     * Predicate that compares a key, value pair to what is in the cached file.
     * A mismatch marks the cache as stale.
     * <p>
     * 
     * @param key bootstrap property to check
     * @param otherValue value to check.
     * @return true if the value matches what was already cached
     */
    public boolean testValue(String key, String otherValue) {
        String thisValue = this.get(key);
        // fail immediately if either are null or they are just not equal
        if (thisValue == otherValue) {
            return true;
        }
        else if (thisValue == null) {
            isStale = true;
            return false;
        }
        else {
            boolean matches = thisValue.equals(otherValue);
            isStale |= !matches;
            return matches;
        }
    }

    /**
     * Return the cached value for the key, or null if the cache is stale or the
     * key is not cached; a missing key invalidates the cache.
     */
    public String getCachedValue(String key) {
        //if stale already return null.
        if (this.isStale) { return null; }

        String value = this.get(key);
        if (value == null) {
            // it was not found - invalidate the list
            invalidate();
        }
        return value;
    }

    /**
     * Flip the stale switch to true.
     */
    public void invalidate() {
        this.isStale = true;
    }

    /**
     * Query to drive different persist decisions.
     * <p>
     * 
     * @return true if the cache is empty or stale.
     */
    public boolean isStale() {
        return (props.size() == 0) || this.isStale;
    }

    public boolean cacheExists() {
        return cacheFile.exists();
    }

    @Override
    protected void getAttributes() {
        props.remove("Alpine-ListVersion");
    }

    public void reset() {
        props.clear();
        isStale = true;
    }

    /**
     * Persist the cache to its file; failures are reported on stderr.
     */
    public void store() {
        try {
            super.store(cacheFile);
        } catch (IOException e) {
            System.err.println("Unable to update cache " + cacheFile.getAbsolutePath());
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[stale=" + isStale + "," + props + "]";
    }
}
