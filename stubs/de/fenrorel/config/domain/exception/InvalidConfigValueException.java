/*
 * Stand-in for the maker's config-service domain library (de.fenrorel.config.domain), which can't
 * be had.
 */
package de.fenrorel.config.domain.exception;

/**
 * Raised when a configuration value cannot be read as the type asked for.
 */
public class InvalidConfigValueException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidConfigValueException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
