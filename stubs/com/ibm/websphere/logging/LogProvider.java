/*
 * Stand-in for the outside logging library's interface: a log back end that is configured before
 * the framework starts, started with it and stopped after it.
 */
package com.ibm.websphere.logging;

import java.util.Map;

import org.osgi.framework.BundleContext;

public interface LogProvider {
    void configure(Map<String, Object> config, LogLocation location);

    void start(BundleContext systemBundleContext);

    void stop(BundleContext systemBundleContext);
}
