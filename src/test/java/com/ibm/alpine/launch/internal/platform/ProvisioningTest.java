/*
 * Launches the framework in-process through the base class, against definitions written by the
 * install helper. Tests inspect installed bundles, their start levels and the cache file in the
 * default server's workarea. They cover a first start and a warm start that reuses cached ids,
 * reinstalls after a changed definition or --cold, an update of a changed jar, and a single clean
 * restart when framework storage is missing. They also check that framework extensions are counted
 * in the cache. Each launch is paired with stop or finish before the next one.
 */
package com.ibm.alpine.launch.internal.platform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.alpine.LaunchTestBase;
import com.ibm.alpine.bootstrap.internal.BootstrapConstants;
import com.ibm.alpine.bootstrap.internal.Utils;
import com.ibm.alpine.launch.service.CommandLine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.service.startlevel.StartLevel;

class ProvisioningTest extends LaunchTestBase {

    private String cache() throws IOException {
        // Reads the whole cache file as text, so runs can be compared or searched for a record.
        return new String(Files.readAllBytes(new File(install.server("defaultServer"), "workarea/" + PlatformBlstCache.CACHE_FILE).toPath()));
    }

    private static int startLevel(Bundle bundle) {
        // Reads a bundle's start level through the framework's StartLevel service.
        return ((StartLevel) context.getService(context.getServiceReference(StartLevel.class.getName()))).getBundleStartLevel(bundle);
    }

    @Test
    void firstStartInstallsBothDefinitionsAndWarmStartFindsThemByTheirCachedIds() throws Exception {
        File fw = install.bundle("test.fw", "1.0.0");
        File kernel = install.bundle("test.kernel", "1.0.0");
        install.definition("framework.blst", entry(fw, 2));
        install.definition("kernel.blst", entry(kernel, 4));

        assertTrue(launch());
        Bundle installed = bundle("test.kernel");
        assertEquals(Bundle.ACTIVE, installed.getState());
        assertEquals(Bundle.ACTIVE, bundle("test.fw").getState());
        assertEquals(4, startLevel(installed));
        assertEquals(0, stop());
        String cache = cache();
        // A cache record is name=level;path;bundle id;last modified;length.
        assertTrue(cache.contains("test.kernel.jar=4;" + kernel.getPath() + ";" + installed.getBundleId() + ";" + kernel.lastModified() + ";" + kernel.length()), cache);

        assertTrue(launch());
        // The same id and install time on the second launch show the bundle was found from the
        // cache, not reinstalled, and the cache file is unchanged.
        assertEquals(installed.getLastModified(), bundle("test.kernel").getLastModified());
        assertEquals(installed.getBundleId(), bundle("test.kernel").getBundleId());
        assertEquals(0, stop());
        assertEquals(cache, cache());
    }

    @Test
    void changedDefinitionAndColdStartReinstall() throws Exception {
        File kernel = install.bundle("test.kernel", "1.0.0");
        install.definition("kernel.blst", entry(kernel, 3));
        assertTrue(launch());
        long firstInstall = bundle("test.kernel").getLastModified();
        stop();

        // The pause makes a reinstall get a different install time, so the not-equals check can
        // detect it.
        Thread.sleep(5);
        File added = install.bundle("test.added", "1.0.0");
        install.definition("kernel.blst", entry(kernel, 3), entry(added, 3));
        assertTrue(launch());
        long secondInstall = bundle("test.kernel").getLastModified();
        // Adding a bundle changes the definition, so the existing kernel bundle is reinstalled
        // too.
        assertNotEquals(firstInstall, secondInstall);
        assertEquals(Bundle.ACTIVE, bundle("test.added").getState());
        stop();

        // A level changed and changed back is used again on a clean start
        install.definition("kernel.blst", entry(kernel, 4), entry(added, 3));
        assertTrue(launch());
        stop();
        install.definition("kernel.blst", entry(kernel, 3), entry(added, 3));
        Thread.sleep(5);
        // After a level changed and changed back, --cold reinstalls the kernel bundle at level 3
        // and the cache records 3.
        assertTrue(launch("--cold"));
        assertNotEquals(secondInstall, bundle("test.kernel").getLastModified());
        assertEquals(3, startLevel(bundle("test.kernel")));
        stop();
        assertTrue(cache().contains("test.kernel.jar=3;"), cache());
    }

    @Test
    void changedJarIsUpdatedOnWarmStart() throws Exception {
        File kernel = install.bundle("test.kernel", "1.0.0");
        install.definition("kernel.blst", entry(kernel, 3));
        assertTrue(launch());
        stop();

        // Rewrites the same jar as version 2.0.0 with an extra entry, so its size and time differ
        // and a warm start must update it.
        install.bundle("test.kernel", "2.0.0", "changed.txt");
        assertTrue(launch());
        assertEquals("2.0.0", bundle("test.kernel").getVersion().toString());
        stop();
        // The record must end with the new jar length, with either line ending.
        assertTrue(cache().contains(";" + kernel.length() + "\n") || cache().contains(";" + kernel.length() + "\r\n"), cache());
    }

    @Test
    void cacheNamingAMissingBundleRestartsCleanOnceThenFails() throws Exception {
        install.definition("kernel.blst", entry(install.bundle("test.kernel", "1.0.0"), 3));
        assertTrue(launch());
        stop();
        File storage = new File(install.server("defaultServer"), "workarea/org.apache.felix");

        // Removing Felix storage while the cache still names bundle ids makes the launch restart
        // the framework clean once, with the original arguments kept.
        Utils.recursiveClean(storage);
        storage.delete();
        assertTrue(launch("defaultServer"));
        assertTrue(output().contains(BootstrapConstants.messages.getString("info.frameworkRestart")));
        assertEquals(Bundle.ACTIVE, bundle("test.kernel").getState());
        CommandLine commandLine = (CommandLine) context.getService(context.getServiceReference(CommandLine.class.getName()));
        assertArrayEquals(new String[] { "defaultServer" }, commandLine.getArgs());
        assertEquals(0, stop());

        // A launch that has restarted once gives up
        Utils.recursiveClean(storage);
        storage.delete();
        // The property marks the launch as already restarted, so the same missing storage now
        // fails with status 1.
        System.setProperty("LaunchRestart", "true");
        assertFalse(launch());
        assertEquals(1, finish());
        assertTrue(output().contains(BootstrapConstants.messages.getString("error.frameworkRestart")));
        context.getBundle().stop();
    }

    @Test
    void frameworkExtensionsAreInstalledAndCached() throws Exception {
        File one = install.bundle("test.ext1", "1.0.0");
        File two = install.bundle("test.ext2", "1.0.0");
        // Extension jar paths are comma separated, with spaces allowed; the cache records that
        // there are 2.
        System.setProperty(BootstrapConstants.INITPROP_FRAMEWORK_EXTENSIONS, one.getPath() + ", " + two.getPath());

        assertTrue(launch());
        assertEquals(Bundle.ACTIVE, bundle("test.ext1").getState());
        assertEquals(Bundle.ACTIVE, bundle("test.ext2").getState());
        stop();
        assertTrue(cache().contains("alpine.framework.extensions=2"), cache());
    }
}
