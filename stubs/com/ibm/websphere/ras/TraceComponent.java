/*
 * Stand-in for the outside tracing library: one registered class's trace handle, backed by a
 * java.util.logging Logger named after that class. Entry and exit trace is enabled when that
 * logger is loggable at FINER.
 */
package com.ibm.websphere.ras;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TraceComponent {

    static final List<TraceComponent> registered = new CopyOnWriteArrayList<TraceComponent>();

    final String name;
    final Logger logger;

    TraceComponent(Class<?> clazz) {
        this.name = clazz.getName();
        this.logger = Logger.getLogger(name);
    }

    public boolean isEntryEnabled() {
        return logger.isLoggable(Level.FINER);
    }

    /**
     * @return true if any registered component traces entry and exit
     */
    public static boolean isAnyTracingEnabled() {
        for (TraceComponent tc : registered) {
            if (tc.isEntryEnabled())
                return true;
        }
        return false;
    }
}
