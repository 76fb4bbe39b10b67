package com.ibm.alpine.launch.internal.platform;

import com.ibm.alpine.bootstrap.BootstrapConfig;

import org.osgi.framework.BundleContext;

/**
 * Installs and starts the bundles of the platform definitions when the
 * framework starts.
 */
public interface Provisioner {

    /**
     * Install, update and start the bundles listed in the cache, write the
     * resulting records back into the cache, and raise the framework to its
     * active start level.
     * 
     * @param systemBundleCtx the system bundle context
     * @param cache the bundle cache, either warm or freshly filled from the definitions
     * @param config the bootstrap configuration, used to resolve bundle jars
     * @throws BlstCacheException if the cache no longer matches the framework
     * @throws InvalidBundleContextException if the framework stops while provisioning
     */
    void initialProvisioning(BundleContext systemBundleCtx, PlatformBlstCache cache, BootstrapConfig config) throws BlstCacheException, InvalidBundleContextException;

    /**
     * The cache names a bundle the framework does not hold: the framework
     * must be restarted clean.
     */
    class BlstCacheException extends Exception {
        private static final long serialVersionUID = -3586125226632049154L;

        public BlstCacheException(String message) {
            super(message);
        }
    }

    /**
     * The system bundle context is no longer valid: the framework is stopping.
     */
    class InvalidBundleContextException extends Exception {
        private static final long serialVersionUID = 7317386587616012575L;

        public InvalidBundleContextException(Throwable cause) {
            super(cause);
        }
    }
}
