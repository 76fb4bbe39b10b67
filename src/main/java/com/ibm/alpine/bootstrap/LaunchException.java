/*
 * Unchecked exception for failures while starting a server, such as creating a new server
 * directory. It can carry an already translated user message next to the plain diagnostic message.
 */
package com.ibm.alpine.bootstrap;

public class LaunchException extends RuntimeException {
    private static final long serialVersionUID = 2021355231888752283L;

    /**
     * Stays null for constructors without a translated message; hasTranslatedMessage tests for
     * this.
     */
    private String translatedMsg = null;

    public LaunchException(String message) {
        super(message);
    }

    public LaunchException(String message, String translatedMsg) {
        this(message, translatedMsg, null);
    }

    public LaunchException(String message, Throwable cause) {
        super(message, cause);
    }

    public LaunchException(String message, String translatedMsg, Throwable cause) {
        super(message, cause);
        this.translatedMsg = translatedMsg;
    }

    public LaunchException(Throwable cause) {
        super(cause);
    }

    public boolean hasTranslatedMessage() {
        return(translatedMsg != null);
    }

    public String getTranslatedMessage() {
        return(translatedMsg);
    }

}
