/*
 * Stand-in for the maker's config-service domain library (de.fenrorel.config.domain), which can't
 * be had.
 */
package de.fenrorel.config.domain;

import de.fenrorel.config.domain.context.ApplicationContext;

import java.util.Date;

/**
 * The value of a key for one context and custom context, valid from and until the given dates;
 * a null date leaves that side open.
 */
public class ConfigEntry {

    private final ConfigValue value;
    private final ApplicationContext context;
    private final String customContext;
    private final Date validFrom;
    private final Date validUntil;

    public ConfigEntry(final ConfigValue value, final ApplicationContext context, final String customContext,
            final Date validFrom, final Date validUntil) {
        this.value = value;
        this.context = context;
        this.customContext = customContext;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
    }

    public ConfigValue getValue() {
        return value;
    }

    public ApplicationContext getContext() {
        return context;
    }

    public String getCustomContext() {
        return customContext;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidUntil() {
        return validUntil;
    }
}
