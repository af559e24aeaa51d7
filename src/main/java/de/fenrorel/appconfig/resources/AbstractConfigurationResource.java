/*
 * Base for configuration resources. It holds a settable retrieval strategy and builds keys that
 * carry a custom context suffix. It also gives default answers for entries, specified contexts and
 * change listeners, which subclasses may override.
 */
package de.fenrorel.appconfig.resources;

import com.google.common.collect.ImmutableSet;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.ConfigurationEntry;
import de.fenrorel.appconfig.ConfigurationResource;
import de.fenrorel.appconfig.RetrievalStrategy;
import de.fenrorel.config.client.listener.ConfigChangeListener;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractConfigurationResource implements ConfigurationResource {

    private static final String CUSTOM_CONTEXT_SEPARATOR = ".";
    /**
     * Null until setRetrievalStrategy is called.
     */
    private RetrievalStrategy retrievalStrategy;

    @Override
    public RetrievalStrategy getRetrievalStrategy() {
        return retrievalStrategy;
    }

    public void setRetrievalStrategy(final RetrievalStrategy retrievalStrategy) {
        this.retrievalStrategy = retrievalStrategy;
    }

    @Override
    public Set<Map<String, Map<Object, ConfigurationEntry>>> getConfigurationEntries() {
        // Returns an empty immutable set, so callers cannot add to it.
        return ImmutableSet.of();
    }

    protected String getKeyWithCustomContext(final String key, final ConfigCtx ctx) {
        // With no context or an empty custom context, the plain key is used; otherwise key timeout
        // with custom context eu becomes timeout.eu.
        if (ctx == null || StringUtils.isEmpty(ctx.getCustomContext())) return key;
        return key + CUSTOM_CONTEXT_SEPARATOR + ctx.getCustomContext();
    }

    @Override
    public Set<ConfigCtx> getSpecifiedContexts(final String key) {
        // Returns null, not an empty set, so callers must check for null.
        return null;
    }

    @Override
    public void registerConfigChangeListener(final ConfigChangeListener listener, final Set<String> keyPrefixes) {

    }

}
