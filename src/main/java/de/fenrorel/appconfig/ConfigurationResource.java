package de.fenrorel.appconfig;

import de.fenrorel.config.client.listener.ConfigChangeListener;

import java.util.Map;
import java.util.Set;

/**
 * One source of configuration values, queried per key and context and able to report changes to
 * listeners.
 */
public interface ConfigurationResource {

    /**
     * Returns the raw stored value; conversion to the requested type happens in the caller.
     */
    Object getProperty(String key, ConfigCtx ctx);

    Set<ConfigCtx> getSpecifiedContexts(String key);

    RetrievalStrategy getRetrievalStrategy();

    /**
     * A Set of Maps, where a key represent a property name and the value represents a Map. The keys of this Map
     * are shopIds and values are Configuration objects that hold config values with extra config details.
     *
     * @return Set all Configuration objects grouped by shopIds and property names.
     */
    Set<Map<String, Map<Object, ConfigurationEntry>>> getConfigurationEntries();

    void registerConfigChangeListener(final ConfigChangeListener listener, final Set<String> keys);
}
