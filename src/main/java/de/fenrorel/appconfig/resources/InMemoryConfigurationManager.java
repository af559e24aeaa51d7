/*
 * Holds configuration keys in memory, indexed by key name. Callers can add keys, append entries to
 * a key, remove keys, and find the entry that fits an application context and custom context at
 * the current time. The key index is a concurrent map; each key's entries live in the collection
 * its ConfigKey returns.
 */
package de.fenrorel.appconfig.resources;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.fenrorel.config.client.helper.ConfigEntryPredicate;
import de.fenrorel.config.domain.ConfigEntry;
import de.fenrorel.config.domain.ConfigKey;
import de.fenrorel.config.domain.context.ApplicationContext;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InMemoryConfigurationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(InMemoryConfigurationManager.class);

    private final Map<String, ConfigKey> configuration = Maps.newConcurrentMap();


    public void addConfigurationKey(final ConfigKey configKey) {
        // A null key or key name is logged and dropped rather than thrown. A key whose name
        // already exists replaces the earlier one together with its entries.
        if (configKey == null || configKey.getKey() == null) {
            LOGGER.warn("Configuration was not added since config key is null");
        } else {
            LOGGER.debug("Adding new configuration record with key {}", configKey.getKey());
            configuration.put(configKey.getKey(), configKey);
        }
    }

    public void addConfigurationEntryForKey(final String key, final ConfigEntry configEntry) {
        final ConfigKey configKey = getConfigKey(key);
        if (configKey != null) {
            // Appends to the collection the ConfigKey returns, so that collection must accept
            // additions; entries for unknown keys are dropped with a debug log.
            configKey.getEntries().add(configEntry);
        } else {
            LOGGER.debug("Cannot add new entry for the non existing key {}", key);
        }
    }

    public ConfigEntry getConfigurationEntryForKeyAndContext(final String key, final ApplicationContext context, final String customContext) {
        final ConfigKey configKey = getConfigKey(key);
        if (configKey == null) {
            LOGGER.debug("Configuration entry was not found for the key {}", key);
            return null;
        }
        // The predicate receives the current time on each call, so the same lookup can match
        // differently later.
        final ConfigEntryPredicate predicate = new ConfigEntryPredicate(context, customContext, new Date());
        // tryFind returns the first matching entry in the collection's iteration order, so when
        // several entries match, the earlier one wins.
        final Optional<ConfigEntry> entry = Iterables.tryFind(configKey.getEntries(), predicate);
        return entry.orNull();
    }

    public void removeConfigurationKey(final String configKey) {
        configuration.remove(configKey);
    }

    private ConfigKey getConfigKey(final String key) {
        return configuration.get(key);
    }
}
