/*
 * Stand-in for the outside tracing library: registers trace components and hands entry and exit
 * trace on to java.util.logging (Logger.entering and Logger.exiting, logged at FINER under the
 * registered class's name).
 */
package com.ibm.websphere.ras;

public class Tr {

    public static TraceComponent register(Class<?> clazz) {
        TraceComponent tc = new TraceComponent(clazz);
        TraceComponent.registered.add(tc);
        return tc;
    }

    public static void entry(TraceComponent tc, String methodName, Object... objs) {
        tc.logger.entering(tc.name, methodName, objs);
    }

    public static void entry(Object obj, TraceComponent tc, String methodName, Object... objs) {
        entry(tc, methodName, objs);
    }

    public static void exit(TraceComponent tc, String methodName) {
        tc.logger.exiting(tc.name, methodName);
    }

    public static void exit(TraceComponent tc, String methodName, Object result) {
        tc.logger.exiting(tc.name, methodName, result);
    }

    public static void exit(Object obj, TraceComponent tc, String methodName) {
        exit(tc, methodName);
    }

    public static void exit(Object obj, TraceComponent tc, String methodName, Object result) {
        exit(tc, methodName, result);
    }
}
