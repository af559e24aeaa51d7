package de.fenrorel.appconfig.proxy.domain;

/**
 * Unchecked exception raised when an entity interface is invalid or an entity property cannot be
 * resolved.
 */
public class EntityConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so it can leave entity interface methods, which declare no checked exceptions.
     */
    public EntityConfigurationException(final String message) {
        super(message);
    }

    public EntityConfigurationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
