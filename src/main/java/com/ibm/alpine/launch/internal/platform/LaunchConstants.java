package com.ibm.alpine.launch.internal.platform;

import com.ibm.websphere.ras.Tr;
import com.ibm.websphere.ras.TraceComponent;

/**
 * <p>This is a trivial class used to expose Launch-centric constants to 
 * other bundles.</p>
 */
public final class LaunchConstants {

    /**
     * <p>Convenience constant representing the outer initialization level.</p>
     */
    public static final int LEVEL_INIT = 1;
    
    /**
     * <p>Convenience constant representing the bootstrapping level.</p>
     */
    public static final int LEVEL_BOOTSTRAP = 2;
    
    /**
     * <p>Convenience constant representing the kernel level.</p>
     */
    public static final int LEVEL_KERNEL = 3;
    
    /**
     * <p>Convenience constant representing the core level.</p>
     */
    public static final int LEVEL_CORE = 5;
    
    /**
     * <p>Convenience constant representing the feature-prepare level.</p>
     */
    public static final int LEVEL_FEATURE_PREPARE = 7; 

    /**
     * <p>Convenience constant representing the feature-services level.</p>
     */
    public static final int LEVEL_FEATURE_SERVICES = 9;
    
    /**
     * <p>Convenience constant representing the feature-containers level.</p>
     */
    public static final int LEVEL_FEATURE_CONTAINERS = 11;
    
    /**
     * <p>Convenience constant representing the active level.</p>
     */
    public static final int LEVEL_ACTIVE = 20;

    static final long serialVersionUID = -6212037945532148471L;
    
    /**
     * <p>Trivial constructor.</p>
     */
    public LaunchConstants() {
        if (tc.isEntryEnabled()) Tr.entry(tc, "<init>");

        if (tc.isEntryEnabled()) Tr.exit(this, tc, "<init>", this);
    }

    private static final TraceComponent tc = 
            Tr.register(LaunchConstants.class);
}
