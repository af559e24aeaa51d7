/*
 * Lists configuration entries, optionally with disabled ones; BEAN_NAME fixes a name for
 * implementing beans.
 */
package de.fenrorel.appconfig;

import java.util.List;

/**
 * @see de.fenrorel.appconfig.ConfigurationEntry
 */
public interface ConfigurationService {

	public static final String BEAN_NAME = "configurationService";

	List<ConfigurationEntry> getConfigurationEntries(boolean includeDisabled) throws ConfigurationException;

}
