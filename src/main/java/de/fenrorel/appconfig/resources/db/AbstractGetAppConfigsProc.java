/*
 * Base stored-procedure call that loads configuration entries. It wires a data source and the
 * shared row mapper, then compiles the procedure. Subclasses such as DefaultGetAppConfigsProc name
 * the procedure and its parameter through annotations.
 */
package de.fenrorel.appconfig.resources.db;

import de.fenrorel.appconfig.ConfigurationEntry;
import de.fenrorel.dbutils.sproc.BaseStoredProcedure;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

public abstract class AbstractGetAppConfigsProc extends BaseStoredProcedure {
    public AbstractGetAppConfigsProc(final DataSource dataSource) {
        setDataSource(dataSource);
        setResultMapper(GetAppConfigsResultMapper.INSTANCE);

        declareAndCompile();
    }

    /**
     * The flag is passed as the procedure's only argument.
     */
    public List<ConfigurationEntry> getConfiguration(final boolean onlineUpdateableOnly) throws SQLException {
        final List<ConfigurationEntry> result =
            (List<ConfigurationEntry>) executeWithSingleResult(new Object[] {onlineUpdateableOnly});

        // A null result becomes an empty list, so callers never need a null check.
        if (result == null) {
            return Collections.emptyList();
        }

        return result;
    }
}
