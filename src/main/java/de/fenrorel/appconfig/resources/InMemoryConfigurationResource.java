/*
 * Configuration resource that reads from and writes to an InMemoryConfigurationManager. Reads pass
 * the context itself as the application context, together with its custom context, and return the
 * matching entry's value. The setters and the remover forward straight to the manager.
 */
package de.fenrorel.appconfig.resources;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.config.domain.ConfigEntry;
import de.fenrorel.config.domain.ConfigKey;

public class InMemoryConfigurationResource extends AbstractConfigurationResource {

    private final InMemoryConfigurationManager inMemoryConfigurationManager;

    public InMemoryConfigurationResource(final InMemoryConfigurationManager inMemoryConfigurationManager) {
        this.inMemoryConfigurationManager = inMemoryConfigurationManager;
    }

    @Override
    public Object getProperty(final String key, final ConfigCtx ctx) {
        // ctx must not be null, because its custom context is read here. Unlike the file resource,
        // the key is not suffixed; the custom context goes to the manager as its own argument.
        final ConfigEntry configEntry = inMemoryConfigurationManager.getConfigurationEntryForKeyAndContext(key, ctx,
                ctx.getCustomContext());
        // A missing key or an entry with no match both give null.
        return configEntry == null ? null : configEntry.getValue();
    }


    public void setProperty(final ConfigKey configKey) {
        inMemoryConfigurationManager.addConfigurationKey(configKey);
    }

    public void setEntryForProperty(final String key, final ConfigEntry configEntry) {
        inMemoryConfigurationManager.addConfigurationEntryForKey(key, configEntry);
    }

    public void removeProperty(final String configKey) {
        inMemoryConfigurationManager.removeConfigurationKey(configKey);
    }
}
