/*
 * Stand-in for the maker's config-service domain library (de.fenrorel.config.domain), which can't
 * be had.
 */
package de.fenrorel.config.domain.exception;

/**
 * Raised when the configuration cannot be fetched from the config service.
 */
public class ConfigUpdateException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigUpdateException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
