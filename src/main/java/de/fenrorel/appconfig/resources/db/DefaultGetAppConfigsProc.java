/*
 * Binds the configuration-loading call to the stored procedure get_app_configs. Its single boolean
 * parameter p_only_online receives getConfiguration's flag, and its result is named
 * get_app_configs_result.
 */
package de.fenrorel.appconfig.resources.db;

import de.fenrorel.dbutils.sproc.SProc;
import de.fenrorel.dbutils.sproc.SProcParameter;
import de.fenrorel.dbutils.sproc.SProcParameters;
import de.fenrorel.dbutils.sproc.SqlType;

import javax.sql.DataSource;

@SProc(name = "get_app_configs", resultName = "get_app_configs_result")
@SProcParameters(@SProcParameter(name = "p_only_online", type = SqlType.BOOLEAN))
public class DefaultGetAppConfigsProc extends AbstractGetAppConfigsProc {
    public DefaultGetAppConfigsProc(final DataSource dataSource) {
        super(dataSource);
    }
}
