/*
 * Tests the on-disk cache of platform bundle definitions. storedCache writes a cache for the given
 * jars under the kernel key and returns a fresh instance read back from the same file, so every
 * check runs on the stored form. testContainsAll compares a definition with the cache and sets
 * isStale. BlstElement.parseRecord turns a cached record into a start level and bundle id.
 */
package com.ibm.alpine.launch.internal.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.alpine.bootstrap.internal.PlatformBlst;
import com.ibm.alpine.launch.internal.platform.PlatformBlstCache.BlstElement;

import java.io.File;
import java.util.AbstractMap.SimpleEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformBlstCacheTest {

    @TempDir
    File tmp;

    private PlatformBlstCache storedCache(String... bundles) {
        PlatformBlstCache cache = new PlatformBlstCache(new File(tmp, "cache.blst"));
        cache.putAll(new PlatformBlst(bundles), "kernel");
        cache.store();
        // A new instance reads the file, so what is checked is what store wrote, not the first
        // instance's memory.
        return new PlatformBlstCache(new File(tmp, "cache.blst"));
    }

    @Test
    void definitionsOfAnotherSizeOrWithOtherBundlesMakeTheCacheStale() {
        PlatformBlstCache cache = storedCache("a.jar", "b.jar");
        cache.testContainsAll(new PlatformBlst(new String[] { "a.jar", "b.jar" }), "kernel");
        assertFalse(cache.isStale());

        cache = storedCache("a.jar", "b.jar");
        // A definition with fewer entries than the cache makes it stale.
        cache.testContainsAll(new PlatformBlst(new String[] { "a.jar" }), "kernel");
        assertTrue(cache.isStale());

        cache = storedCache("a.jar", "b.jar");
        // The same count with a different jar name is also stale.
        cache.testContainsAll(new PlatformBlst(new String[] { "a.jar", "c.jar" }), "kernel");
        assertTrue(cache.isStale());
    }

    @Test
    void startLevelsAreKeptInTheirRangeAndIgnoredOnceAListedLevelChanged() {
        PlatformBlstCache cache = storedCache("a.jar");
        BlstElement element = new BlstElement(cache);
        // Records read level;path[;id;...]: the assertions fix 0 as 5, raise 1 to 2 and lower 9 to
        // 7, and take the bundle id from the third field.
        element.parseRecord(new SimpleEntry<String, String>("a.jar", "0;a.jar"));
        assertEquals(5, element.getStartLevel());
        element.parseRecord(new SimpleEntry<String, String>("a.jar", "1;a.jar"));
        assertEquals(2, element.getStartLevel());
        element.parseRecord(new SimpleEntry<String, String>("a.jar", "9;a.jar;4;0;0"));
        assertEquals(7, element.getStartLevel());
        assertEquals(4, element.getBundleId());

        // The definition keeps the same jar at level 3, so the cache is not stale, yet after that
        // check a record listing level 3 parses as 5, not 3.
        PlatformBlst relevelled = new PlatformBlst(new String[0]);
        relevelled.put("a.jar", "3;a.jar");
        cache.testContainsAll(relevelled, "kernel");
        assertFalse(cache.isStale());
        element = new BlstElement(cache);
        element.parseRecord(new SimpleEntry<String, String>("a.jar", "3;a.jar"));
        assertEquals(5, element.getStartLevel());
    }
}
