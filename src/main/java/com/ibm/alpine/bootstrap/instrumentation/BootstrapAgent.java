/*
 * The bootstrap jar's Java agent: it keeps the JVM's Instrumentation, which the framework manager
 * reads from the static field by name and registers as a service.
 */
package com.ibm.alpine.bootstrap.instrumentation;

import java.lang.instrument.Instrumentation;

public class BootstrapAgent {

    private static Instrumentation instrumentation;

    public static void premain(String args, Instrumentation inst) {
        instrumentation = inst;
    }

    public static void agentmain(String args, Instrumentation inst) {
        instrumentation = inst;
    }
}
