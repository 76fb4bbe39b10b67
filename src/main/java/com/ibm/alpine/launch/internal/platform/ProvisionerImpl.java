/*
 * Takes each record from the platform cache and brings the framework in line with it, writes the
 * refreshed record back into the same cache, and then raises the framework to its active start
 * level. Bundle installs happen in cache iteration order, and every bundle gets its start level
 * before it is started. After all records are handled, the method blocks until the framework
 * reports a start-level change or the system bundle context stops working. Framework errors are
 * translated: a stopped context or an interrupt becomes InvalidBundleContextException, and a
 * BundleException becomes LaunchException.
 */
package com.ibm.alpine.launch.internal.platform;

import com.ibm.alpine.bootstrap.BootstrapConfig;
import com.ibm.alpine.bootstrap.LaunchException;
import com.ibm.alpine.bootstrap.internal.BootstrapArtifact;
import com.ibm.alpine.launch.internal.platform.PlatformBlstCache.BlstElement;
import com.ibm.websphere.ras.Tr;
import com.ibm.websphere.ras.TraceComponent;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;
import org.osgi.service.startlevel.StartLevel;

/**
 * Provisions the bundles of the platform cache: a record with a bundle ID
 * (a warm start) names a bundle the framework already holds, updated when its
 * jar changed; a record without one (a first or clean start) is installed,
 * given its start level and started.
 */
public class ProvisionerImpl implements Provisioner {

    @Override
    public void initialProvisioning(BundleContext systemBundleCtx, PlatformBlstCache cache, BootstrapConfig config) throws BlstCacheException, InvalidBundleContextException {
        // Entry tracing runs only when tracing is on overall and for this component; the exit
        // trace below uses the same guard.
        if (TraceComponent.isAnyTracingEnabled() && tc.isEntryEnabled())
            Tr.entry(this, tc, "initialProvisioning", systemBundleCtx, cache, config);
        try {
            // This one StartLevel service sets the level of each newly installed bundle and, at
            // the end, the framework's own level.
            StartLevel startLevel = (StartLevel) systemBundleCtx.getService(systemBundleCtx.getServiceReference(StartLevel.class.getName()));
            // One artifact serves every install: each resolve call re-points it, so toFile and
            // toURL describe the name resolved last.
            BootstrapArtifact artifact = new BootstrapArtifact(config);

            for (Map.Entry<String, String> entry : cache.entrySet()) {
                BlstElement element = new BlstElement(cache);
                // A record that cannot be parsed makes the cache unusable, which callers treat as
                // needing a clean framework.
                if (!element.parseRecord(entry)) {
                    throw new BlstCacheException("Unreadable bundle record " + entry);
                }
                Bundle bundle;
                File jarFile;
                // A nonzero ID marks a warm record, since ID 0 belongs to the OSGi system bundle
                // and so cannot name an installed platform bundle.
                if (element.getBundleId() != 0) {
                    bundle = systemBundleCtx.getBundle(element.getBundleId());
                    if (bundle == null) {
                        throw new BlstCacheException("Bundle " + element.getBundleId() + " of " + entry.getKey() + " is not installed");
                    }
                    jarFile = new File(element.getJarFilePath());
                    // A change shows only as a different time stamp or length: a recorded size of
                    // 1024 against a jar now 2048 bytes triggers an update, but equal time and
                    // size do not, whatever the content.
                    if (jarFile.lastModified() != element.lastModified() || jarFile.length() != element.size()) {
                        bundle.update();
                    }
                } else {
                    // The recorded path is preferred; the bare jar name is searched only when the
                    // record has no path.
                    String name = (element.getJarFilePath() != null) ? element.getJarFilePath() : element.getJarFileName();
                    if (!artifact.resolve(name)) {
                        // A missing jar is a LaunchException, not a BlstCacheException, and none
                        // of the catch clauses below handles it.
                        throw new LaunchException("Unable to find bundle " + name);
                    }
                    jarFile = artifact.toFile();
                    bundle = systemBundleCtx.installBundle(artifact.toURL().toString());
                    // The level is set before start, so under OSGi start-level rules the bundle
                    // only becomes active once the framework reaches that level.
                    startLevel.setBundleStartLevel(bundle, element.getStartLevel());
                    // Fragments, such as framework extensions, can not be started
                    if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
                        bundle.start();
                    }
                }
                // The record keeps the level that the cache entry holds, even
                // when start levels are not used, so that the definitions can
                // match it again
                String level = cache.extractStartLevel(entry.getValue());
                // An empty level in the cache entry becomes 0; a value of "12" becomes 12.
                String record = element.updateRecord(bundle, jarFile, level.length() > 0 ? Integer.parseInt(level) : 0);
                // testValue compares against the old cached value, so it must run before put
                // replaces that value with the new record.
                cache.testValue(entry.getKey(), record);
                cache.put(entry.getKey(), record);
            }

            // The latch is released by the first start-level change event, which the setStartLevel
            // call below triggers.
            final CountDownLatch started = new CountDownLatch(1);
            FrameworkListener listener = new FrameworkListener() {
                @Override
                public void frameworkEvent(FrameworkEvent event) {
                    if (event.getType() == FrameworkEvent.STARTLEVEL_CHANGED)
                        started.countDown();
                }
            };
            // The listener is registered before the level is raised so the change event cannot
            // arrive unseen.
            systemBundleCtx.addFrameworkListener(listener);
            startLevel.setStartLevel(LaunchConstants.LEVEL_ACTIVE);
            // Waits in one-second slices so that a stopped framework is noticed instead of waiting
            // forever.
            while (!started.await(1, TimeUnit.SECONDS)) {
                // Throws IllegalStateException once the framework has stopped
                systemBundleCtx.getBundle();
            }
            systemBundleCtx.removeFrameworkListener(listener);
        } catch (IllegalStateException e) {
            throw new InvalidBundleContextException(e);
        } catch (InterruptedException e) {
            throw new InvalidBundleContextException(e);
        } catch (BundleException e) {
            // Failures from update, installBundle or start end the launch with the framework's
            // message attached.
            throw new LaunchException("Unable to provision bundles: " + e.getMessage(), e);
        }
        if (TraceComponent.isAnyTracingEnabled() && tc.isEntryEnabled())
            Tr.exit(this, tc, "initialProvisioning");
    }

    /**
     * Registered once for the class and read by both trace guards.
     */
    private static final TraceComponent tc = Tr.register(ProvisionerImpl.class);
}
