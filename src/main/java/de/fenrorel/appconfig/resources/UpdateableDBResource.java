/*
 * Serves configuration lookups from a ConfigurationManager and reloads them on demand. update
 * first makes the manager reload and only then tells the optional listener, so the listener sees
 * the new data. If the reload throws, the listener is not notified. Lookups resolve the key
 * together with the context's custom part before asking the manager.
 */
package de.fenrorel.appconfig.resources;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.ConfigurationEntry;
import de.fenrorel.appconfig.ConfigurationException;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateableDBResource extends AbstractConfigurationResource {
    private static final Logger LOG = LoggerFactory.getLogger(UpdateableDBResource.class);
    private final ConfigurationManager   configurationManager;
    private final ResourceUpdateListener resourceUpdateListener;

    public UpdateableDBResource(final ConfigurationManager configurationManager,
            final ResourceUpdateListener resourceUpdateListener) {
        this.configurationManager = configurationManager;
        this.resourceUpdateListener = resourceUpdateListener;
    }

    public void update() throws ConfigurationException {
        LOG.debug("Updating configuration from DB.");
        this.configurationManager.updateConfiguration();

        // The listener is optional; when it is null, only the reload happens.
        if (this.resourceUpdateListener != null) {
            LOG.debug("Notifying resourceUpdateListener of updated configuration.");
            this.resourceUpdateListener.onUpdate();
        }
    }

    @Override
    public Object getProperty(final String key, final ConfigCtx ctx) {
        // The key is first combined with the context's custom part by the inherited
        // getKeyWithCustomContext, and the context is also passed on.
        final ConfigurationEntry configurationEntry = this.configurationManager.getConfigurationEntry(
                getKeyWithCustomContext(key, ctx), ctx);

        // A missing entry yields null rather than an exception.
        if (null == configurationEntry) {
            return null;
        }

        return configurationEntry.getValue();
    }

    @Override
    public Set<Map<String, Map<Object, ConfigurationEntry>>> getConfigurationEntries() {
        return this.configurationManager.getConfigurationEntries();
    }
}
