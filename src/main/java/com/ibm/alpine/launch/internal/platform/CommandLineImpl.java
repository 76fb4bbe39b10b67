/*
 * Holds the launcher's command-line arguments and hands them out as a string array or in a
 * service-property dictionary, and passes shutdown requests on to the framework manager given at
 * construction. The arguments in getArgs and getServiceProps both come from the same list.
 */
package com.ibm.alpine.launch.internal.platform;

import com.ibm.alpine.launch.service.CommandLine;
import com.ibm.websphere.ras.Tr;
import com.ibm.websphere.ras.TraceComponent;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

/**
 * Provides the command line arguments supplied to the launcher and
 * shuts down the Framework.
 */
public class CommandLineImpl implements CommandLine {
    /**
     * Never null after construction, because a null argument list is replaced by an empty one.
     */
    private List<String>            argList;
    private FrameworkManagerImpl    frameworkMgr; 

    public CommandLineImpl(List<String> args, FrameworkManagerImpl fm)
    {
        if (tc.isEntryEnabled()) Tr.entry(tc, "<init>", args, fm);
        
        if (args == null) {
            this.argList = new ArrayList<String>();
        } else {
            // The caller's list is kept by reference, so later changes to it show up in getArgs.
            this.argList = args;
        }
        frameworkMgr = fm;
        
        if (tc.isEntryEnabled()) Tr.exit(this, tc, "<init>", this);
    }

    @Override
    public String[] getArgs() {
        if (tc.isEntryEnabled()) Tr.entry(this, tc, "getArgs");

        // Copies the list into a new array of the list's size, so changes to the returned array do
        // not touch argList; an empty list gives a zero-length array.
        String[] result = argList.toArray(new String[argList.size()]);
        
        if (tc.isEntryEnabled()) Tr.exit(this, tc, "getArgs", result);
        return result;
    }

    @Override
    public void shutdown() {
        if (tc.isEntryEnabled()) Tr.entry(this, tc, "shutdown");
        
        // Delegates to the framework manager passed to the constructor.
        frameworkMgr.osgiShutdownCommand();
        
        if (tc.isEntryEnabled()) Tr.exit(this, tc, "shutdown");
    }

    public Dictionary<?, ?> getServiceProps() {
        if (tc.isEntryEnabled()) Tr.entry(this, tc, "getServiceProps");
        
        // Each call builds a new table whose one entry maps the key below to a fresh array from
        // getArgs.
        Hashtable<String, Object> d = new Hashtable<String, Object>();
        // Put the args in the service props
        d.put("alpine.cmdLineArgs", getArgs());
        
        if (tc.isEntryEnabled()) Tr.exit(this, tc, "getServiceProps", d);
        return d;
    }

    static final long serialVersionUID = 8380282099184838461L;

    private static final TraceComponent tc =
                    Tr.register(CommandLineImpl.class);
}
