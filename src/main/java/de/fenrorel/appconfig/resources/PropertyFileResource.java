/*
 * Serves configuration values from a properties file loaded through Apache Commons Configuration.
 * When a refresh delay is given, a changed file is reloaded, with the check made on access and at
 * most once per delay in milliseconds. When a listener is given, it is told after each reload.
 * Lookups append the context's custom context to the key.
 */
package de.fenrorel.appconfig.resources;

import de.fenrorel.appconfig.ConfigCtx;

import org.apache.commons.configuration.AbstractFileConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration resource backed by a property file.
 */
public class PropertyFileResource extends AbstractConfigurationResource {

    private static final Logger LOG = LoggerFactory.getLogger(PropertyFileResource.class);

    private final String fileName;
    private final PropertiesConfiguration config;

    public PropertyFileResource(final String fileName) throws ConfigurationException {
        // No reloading and no listener, so the file is read only once, at construction.
        this(fileName, null, null);
    }

    public PropertyFileResource(final String fileName, final Long refreshDelay, final ResourceUpdateListener resourceUpdateListener) throws ConfigurationException {
        this.fileName = fileName;
        this.config = new PropertiesConfiguration(fileName);

        // A null delay leaves the default strategy, which never reloads.
        if (refreshDelay != null) {
            final FileChangedReloadingStrategy reloadingStrategy = new FileChangedReloadingStrategy();
            reloadingStrategy.setRefreshDelay(refreshDelay);
            config.setReloadingStrategy(reloadingStrategy);

        }

        if (resourceUpdateListener != null) {
            // The listener is registered even without a reloading strategy, in which case it never
            // fires.
            config.addConfigurationListener(new ConfigurationListener() {
                @Override
                public void configurationChanged(final ConfigurationEvent ce) {
                    // Only the reload event after the update is forwarded; the before-update event
                    // and other changes, such as property sets, are ignored.
                    if (AbstractFileConfiguration.EVENT_RELOAD == ce.getType() && !ce.isBeforeUpdate()) {
                        resourceUpdateListener.onUpdate();
                        LOG.debug("Reloading property file {}", PropertyFileResource.this.fileName);
                    }
                }
            });
        }
    }

    @Override
    public Object getProperty(final String key, final ConfigCtx ctx) {
        // For example, key timeout with custom context eu reads timeout.eu and does not fall back
        // to timeout.
        final Object value = config.getProperty(getKeyWithCustomContext(key, ctx));
        // Values that are blank after toString, such as whitespace only, are returned as null, the
        // same as absent keys.
        if (value != null && !StringUtils.isBlank(value.toString())) {
            return value;
        } else {
            return null;
        }
    }

}
