/*
 * Keeps an in-memory index of configuration entries loaded from a ConfigurationService and answers
 * lookups by key and context. The constructor performs the first load. updateConfiguration
 * refreshes by merging the service's entries into the same map, so entries are added or replaced
 * but never removed. Each entry is filed under its key and exactly one context class, chosen in
 * the order app domain, country, language, then all. Lookups walk the same order. Every read and
 * write of the map holds the map's own monitor.
 */
package de.fenrorel.appconfig.resources;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.ConfigurationEntry;
import de.fenrorel.appconfig.ConfigurationException;
import de.fenrorel.appconfig.ConfigurationService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationManager {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigurationManager.class);

    // second-level keys of configurationMap, classifying the entries by context
    private static final String APPDOMAIN_KEY = "appdomain";
    private static final String COUNTRY_CODE_KEY = "country";
    private static final String LANGUAGE_CODE_KEY = "language";
    private static final String ALL_KEY = "all";

    /**
     * Source of entries for both the initial load and every refresh.
     */
    private final ConfigurationService configurationService;

    // key context : contextvalue : specification
    private final Map<String, Map<String, Map<Object, ConfigurationEntry>>> configurationMap;

    public ConfigurationManager(final ConfigurationService configurationService) throws
            ConfigurationException {

        this.configurationService = configurationService;
        // A plain HashMap, guarded by synchronizing on the map itself in every method that touches
        // it.
        this.configurationMap = Maps.newHashMap();

        // An exception from the first load propagates out of the constructor, so no manager exists
        // without a completed initial load.
        createConfiguration();
    }

    private void createConfiguration() throws ConfigurationException {
        LOG.debug("Initial import of DB configuration entries.");
        // The initial load passes false to the service; refreshes pass true.
        final List<ConfigurationEntry> configurationEntries = configurationService.getConfigurationEntries(false);
        updateConfiguration(configurationEntries);
    }

    public final void updateConfiguration() throws ConfigurationException {
        // Passes true where the initial load passes false; what the flag changes is decided by the
        // service.
        final List<ConfigurationEntry> configurationEntries = configurationService.getConfigurationEntries(true);
        updateConfiguration(configurationEntries);
    }

    private void updateConfiguration(final List<ConfigurationEntry> configurationEntries) {
        // A null or empty list changes nothing and leaves the current map as it is.
        if (CollectionUtils.isNotEmpty(configurationEntries)) {
            // iterate of the entries and put it into the map
            for (final ConfigurationEntry configurationEntry : configurationEntries) {
                LOG.trace("Updating {}", configurationEntry);
                // The lock is taken per entry, not per batch, so a concurrent lookup can see some
                // entries of a refresh applied and others not yet.
                synchronized (configurationMap) {
                    Map<String, Map<Object, ConfigurationEntry>> keyMap = configurationMap.get(configurationEntry
                            .getKey());
                    if (keyMap == null) {
                        keyMap = Maps.newHashMap();
                        configurationMap.put(configurationEntry.getKey(), keyMap);
                    }

                    // An entry with an app domain is filed only under appdomain, even if it also
                    // has a country or language; for example, domain 7 with country DE is stored
                    // at appdomain:7 only.
                    if (configurationEntry.getAppDomainId() != null) {
                        Map<Object, ConfigurationEntry> subMap = keyMap.get(APPDOMAIN_KEY);
                        if (subMap == null) {
                            subMap = Maps.newHashMap();
                            keyMap.put(APPDOMAIN_KEY, subMap);
                        }

                        putAndLog(subMap, configurationEntry.getKey(), configurationEntry.getAppDomainId(),
                                configurationEntry);
                    } else if (configurationEntry.getCountryCode() != null) {
                        Map<Object, ConfigurationEntry> subMap = keyMap.get(COUNTRY_CODE_KEY);
                        if (subMap == null) {
                            subMap = Maps.newHashMap();
                            keyMap.put(COUNTRY_CODE_KEY, subMap);
                        }

                        putAndLog(subMap, configurationEntry.getKey(), configurationEntry.getCountryCode(),
                                configurationEntry);
                    } else if (configurationEntry.getLanguageCode() != null) {
                        Map<Object, ConfigurationEntry> subMap = keyMap.get(LANGUAGE_CODE_KEY);
                        if (subMap == null) {
                            subMap = Maps.newHashMap();
                            keyMap.put(LANGUAGE_CODE_KEY, subMap);
                        }
                        putAndLog(subMap, configurationEntry.getKey(), configurationEntry.getLanguageCode(),
                                configurationEntry);
                    } else {
                        Map<Object, ConfigurationEntry> subMap = keyMap.get(ALL_KEY);
                        if (subMap == null) {
                            subMap = Maps.newHashMap();
                            keyMap.put(ALL_KEY, subMap);
                        }
                        // Entries with no context all use the null key, so a later one for the
                        // same configuration key replaces the earlier one.
                        putAndLog(subMap, configurationEntry.getKey(), null, configurationEntry);
                    }
                }
            }
        }
    }

    private static <K> void putAndLog(final Map<K, ConfigurationEntry> map, final String key, final K context, final
    ConfigurationEntry value) {
        // put returns the replaced entry, which tells an addition from a change; a replacement
        // with an equal value logs nothing.
        final ConfigurationEntry existing = map.put(context, value);
        final String newValue = value.getValue();
        if (existing == null) {
            LOG.debug("Added Mapping: {} : {} : {}", key, context, newValue);
        } else {
            final String oldValue = existing.getValue();
            if (!Objects.equal(newValue, oldValue)) {
                LOG.info("Changed Mapping: {} : {} : {} to {}", key, context, oldValue, newValue);
            }
        }
    }

    /**
     * Returns the most specific entry for the key, or null. ctx must not be null once the key is
     * known, because its fields are read.
     */
    public ConfigurationEntry getConfigurationEntry(final String key, final ConfigCtx ctx) {

        synchronized (configurationMap) {
            final Map<String, Map<Object, ConfigurationEntry>> keyMap = configurationMap.get(key);

            if (keyMap != null) {
                if (ctx.getAppDomainId() != null) {
                    final Map<Object, ConfigurationEntry> subMap = keyMap.get(APPDOMAIN_KEY);
                    if (subMap != null) {
                        final ConfigurationEntry entry = subMap.get(ctx.getAppDomainId());
                        if (entry != null) {
                            return entry;
                        }
                    }
                }

                // Country is tried before language; for example, locale de_AT with entries for
                // country AT and language de returns the AT entry.
                if (ctx.getLocale() != null) {
                    Map<Object, ConfigurationEntry> subMap = keyMap.get(COUNTRY_CODE_KEY);
                    if (subMap != null) {
                        final ConfigurationEntry entry = subMap.get(ctx.getLocale().getCountry());
                        if (entry != null) {
                            return entry;
                        }
                    }

                    subMap = keyMap.get(LANGUAGE_CODE_KEY);
                    if (subMap != null) {
                        final ConfigurationEntry entry = subMap.get(ctx.getLocale().getLanguage());
                        if (entry != null) {
                            return entry;
                        }
                    }
                }

                // The context-free entry is used only when the context allows fallback; otherwise
                // an unmatched context returns null even if a general value exists.
                if (ctx.isFallback()) {
                    final Map<Object, ConfigurationEntry> subMap = keyMap.get(ALL_KEY);
                    if (subMap != null) {
                        // get(null) works because HashMap permits a null key, which is where
                        // context-free entries are stored.
                        return subMap.get(null);
                    }
                }

            }

            return null;
        }
    }

    /**
     * Returns copies of the per-key maps, read under the lock, so later updates do not change them.
     */
    public Set<Map<String, Map<Object, ConfigurationEntry>>> getConfigurationEntries() {
        // Set membership uses map equality, which compares contents.
        final Set<Map<String, Map<Object, ConfigurationEntry>>> configurationEntries = Sets.newHashSet();
        synchronized (configurationMap) {
            for (final Map<String, Map<Object, ConfigurationEntry>> keyMap : configurationMap.values()) {
                final Map<String, Map<Object, ConfigurationEntry>> copy = Maps.newHashMap();
                for (final Map.Entry<String, Map<Object, ConfigurationEntry>> subMap : keyMap.entrySet()) {
                    // Each inner map is copied too, but the ConfigurationEntry objects are shared,
                    // not copied.
                    copy.put(subMap.getKey(), Maps.newHashMap(subMap.getValue()));
                }
                configurationEntries.add(copy);
            }
        }

        return configurationEntries;
    }
}
