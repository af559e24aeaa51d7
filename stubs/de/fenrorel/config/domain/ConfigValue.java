/*
 * Stand-in for the maker's config-service domain library (de.fenrorel.config.domain), which can't
 * be had.
 */
package de.fenrorel.config.domain;

/**
 * A configuration value as JSON text.
 */
public class ConfigValue {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
