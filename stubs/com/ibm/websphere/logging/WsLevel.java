/*
 * Stand-in for the outside logging library's levels: adds AUDIT to java.util.logging's levels and
 * gives the tag that a console line shows for a level.
 */
package com.ibm.websphere.logging;

import java.util.logging.Level;

public class WsLevel extends Level {
    private static final long serialVersionUID = 1L;

    public static final Level AUDIT = new WsLevel("AUDIT", 850);

    protected WsLevel(String name, int value) {
        super(name, value);
    }

    /**
     * @return the level's tag for a console line, such as "AUDIT "
     */
    public static String levelToString(Level level) {
        return level.getName() + " ";
    }
}
