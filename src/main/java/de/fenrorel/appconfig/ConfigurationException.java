package de.fenrorel.appconfig;

/**
 * Checked exception raised when configuration entries cannot be loaded or updated.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Both constructors take a cause, so the underlying failure stays in the stack trace.
     */
    public ConfigurationException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ConfigurationException(final Throwable cause) {
        super(cause);
    }
}
