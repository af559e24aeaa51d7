/*
 * Unchecked exception thrown when a proxied method has no registered handler or finds no
 * configuration value.
 */
package de.fenrorel.appconfig.proxy.domain;

public class AppConfigServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AppConfigServiceException(final String message) {
        super(message);
    }

    public AppConfigServiceException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
