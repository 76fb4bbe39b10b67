/*
 * Stand-in for the outside first-failure data capture library: reports each incident, with its
 * source, probe id and exception, on standard error.
 */
package com.ibm.ws.ffdc;

public class FFDCFilter {

    public static void processException(Throwable th, String sourceId, String probeId, Object callerThis, Object[] objectArray) {
        System.err.println("FFDC incident: " + sourceId + " " + probeId + " " + th);
    }
}
