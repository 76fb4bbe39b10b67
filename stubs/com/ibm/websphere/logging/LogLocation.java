/*
 * Stand-in for the outside logging library's interface: where a log provider writes its logs.
 */
package com.ibm.websphere.logging;

import java.io.File;

public interface LogLocation {
    File getLogLocation();
}
