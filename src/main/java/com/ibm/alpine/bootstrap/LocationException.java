/*
 * Unchecked exception that pairs a plain diagnostic message with a translated message for display,
 * optionally with the underlying cause.
 */
package com.ibm.alpine.bootstrap;

/**
 * This exception is thrown any time the launcher tries to locate a needed asset and is unable to complete this resolution.
 */
public class LocationException extends RuntimeException {
    private static final long serialVersionUID = 5567704962465063487L;

    /**
     * Holds whatever the caller passed, possibly null; hasTranslatedMessage reports whether one is
     * present.
     */
    private String translatedMsg;

    public LocationException(String message, String translatedMsg, Throwable e) {
        super(message, e);
        this.translatedMsg = translatedMsg;
    }

    public LocationException(String message, String translatedMsg) {
        super(message);
        this.translatedMsg = translatedMsg;
    }

    public String getTranslatedMessage() {
        return translatedMsg;
    }

    public boolean hasTranslatedMessage() {
        return(this.translatedMsg!=null);
    }
}
