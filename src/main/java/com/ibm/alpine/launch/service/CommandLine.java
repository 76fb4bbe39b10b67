/*
 * The service that the launcher registers in the framework: it hands the launch arguments to the
 * bundles and lets them stop the server.
 */
package com.ibm.alpine.launch.service;

public interface CommandLine {
    /**
     * @return the arguments the launcher was started with
     */
    String[] getArgs();

    /**
     * Stops the framework, and so the server.
     */
    void shutdown();
}
