/*
 * Stand-in for the maker's config-service domain library (de.fenrorel.config.domain), which can't
 * be had.
 */
package de.fenrorel.config.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A configuration key with its entries, one per context it is specified for.
 */
public class ConfigKey {

    private final String key;
    private final List<ConfigEntry> entries = new ArrayList<ConfigEntry>();

    public ConfigKey(final String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public List<ConfigEntry> getEntries() {
        return entries;
    }
}
