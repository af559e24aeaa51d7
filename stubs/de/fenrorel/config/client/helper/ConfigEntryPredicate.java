/*
 * Stand-in for the maker's config-service client library (de.fenrorel.config.client), which can't
 * be had.
 */
package de.fenrorel.config.client.helper;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;

import de.fenrorel.config.domain.ConfigEntry;
import de.fenrorel.config.domain.context.ApplicationContext;

import java.util.Date;

/**
 * Accepts an entry valid at the date, with the custom context asked for, whose every context
 * dimension that it sets equals the asked context's; an entry that sets none fits every context.
 */
public class ConfigEntryPredicate implements Predicate<ConfigEntry> {

    private final ApplicationContext context;
    private final String customContext;
    private final Date date;

    public ConfigEntryPredicate(final ApplicationContext context, final String customContext, final Date date) {
        this.context = context;
        this.customContext = customContext;
        this.date = date;
    }

    @Override
    public boolean apply(final ConfigEntry entry) {
        if (entry.getValidFrom() != null && date.before(entry.getValidFrom())
                || entry.getValidUntil() != null && !date.before(entry.getValidUntil())
                || !Objects.equal(customContext, entry.getCustomContext())) {
            return false;
        }
        final ApplicationContext specified = entry.getContext();
        return specified == null
                || fits(specified.getShopId(), context.getShopId())
                && fits(specified.getAppDomainId(), context.getAppDomainId())
                && fits(specified.getCountryCode(), context.getCountryCode())
                && fits(specified.getLocale(), context.getLocale())
                && fits(specified.getShopFrontendType(), context.getShopFrontendType());
    }

    private static boolean fits(final Object specified, final Object asked) {
        return specified == null || specified.equals(asked);
    }
}
