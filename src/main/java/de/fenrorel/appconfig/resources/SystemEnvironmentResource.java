package de.fenrorel.appconfig.resources;

import de.fenrorel.appconfig.ConfigCtx;

import org.apache.commons.configuration.SystemConfiguration;

/**
 * Answers lookups from the JVM system properties through Commons Configuration's
 * SystemConfiguration. The context argument is ignored, so every context sees the same value.
 */
public class SystemEnvironmentResource extends AbstractConfigurationResource {
    //~ Instance fields ========================================================

    private SystemConfiguration config = new SystemConfiguration();

    //~ Methods ================================================================

    @Override
    public Object getProperty(final String key, final ConfigCtx ctx) {
        return config.getProperty(key);
    }
}
