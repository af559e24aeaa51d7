/*
 * Adapts the configuration-loading stored procedure to the ConfigurationService interface. It
 * forwards the online-only flag and turns JDBC failures into ConfigurationException.
 */
package de.fenrorel.appconfig.resources.db;

import de.fenrorel.appconfig.ConfigurationEntry;
import de.fenrorel.appconfig.ConfigurationException;
import de.fenrorel.appconfig.ConfigurationService;

import java.sql.SQLException;
import java.util.List;

public class DatabaseConfigurationService implements ConfigurationService {
    //~ Instance fields ========================================================

    private final AbstractGetAppConfigsProc getConfigurationSproc;

    //~ Constructors ===========================================================

    public DatabaseConfigurationService(final AbstractGetAppConfigsProc getConfigurationSproc) {
        this.getConfigurationSproc = getConfigurationSproc;
    }

    //~ Methods ================================================================

    @Override
    public List<ConfigurationEntry> getConfigurationEntries(final boolean onlineUpdateableOnly)
        throws ConfigurationException {
        try {
            // An empty list means no entries, since the procedure class never returns null.
            return getConfigurationSproc.getConfiguration(onlineUpdateableOnly);
        } catch (final SQLException ex) {
            // The SQLException is kept as the cause so the database error stays visible.
            throw new ConfigurationException("Failed to get configuration entries.", ex);
        }
    }
}
