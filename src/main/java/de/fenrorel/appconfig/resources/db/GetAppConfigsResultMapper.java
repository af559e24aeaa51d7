/*
 * Maps the app_configs column of a stored-procedure result, an SQL array of composite ROW values,
 * into ConfigurationEntry objects. doMapRowToList reads each array element as text and releases
 * the array. It then parses every ROW text into a list of field strings, logging and dropping
 * elements that fail to parse. mapRow picks a field layout by list size. Exactly seven fields are
 * read with country and language codes; any other size is read as the five-field layout. The
 * mapper holds no instance state, so the shared INSTANCE is reused.
 */
package de.fenrorel.appconfig.resources.db;

import de.fenrorel.appconfig.ConfigurationEntry;
import de.fenrorel.dbutils.ParseUtils;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class GetAppConfigsResultMapper implements ParameterizedRowMapper<List<ConfigurationEntry>> {
    private static final Logger LOG = LoggerFactory.getLogger(GetAppConfigsResultMapper.class);

    //~ Static fields ==========================================================

    public static final GetAppConfigsResultMapper INSTANCE              = new GetAppConfigsResultMapper();
    private static final String COLUMN_CONFIGURATION      = "app_configs";
    /**
     * Field positions in the five-field ROW layout.
     */
    private static final int    COL_ID                    = 0;
    private static final int    COL_APP_DOMAIN_ID         = 1;
    private static final int    COL_KEY                   = 2;
    private static final int    COL_VALUE                 = 3;
    private static final int    COL_ONLINE_UPDATEABLE     = 4;
    /**
     * Field count that marks the extended layout; the EXT_ positions below apply only at exactly
     * this size.
     */
    private static final int    EXT_SIZE                  = 7;
    private static final int    EXT_COL_ID                = 0;
    private static final int    EXT_COL_APP_DOMAIN_ID     = 1;
    private static final int    EXT_COL_KEY               = 2;
    private static final int    EXT_COL_VALUE             = 3;
    private static final int    EXT_COL_ONLINE_UPDATEABLE = 4;
    private static final int    EXT_COL_COUNTRY_CODE      = 5;
    private static final int    EXT_COL_LANGUAGE_CODE     = 6;
    //~ Methods ================================================================

    protected List<List<String>> doMapRowToList(final Array sqlArray) throws SQLException {
        // An SQL NULL array maps to no entries, so mapRow returns an empty list.
        if (sqlArray == null) {
            return Collections.emptyList();
        }

        final ResultSet resultSet = sqlArray.getResultSet();
        // FIXME remove this roundtrip to produce List<List<String>> somehow nicer
        
        final List<String> rowValues = new ArrayList<String>();
        try {
            while (resultSet.next()) {
                // A JDBC array's ResultSet has the element index in column 1 and the element value
                // in column 2, so column 2 holds each ROW's text.
                rowValues.add(resultSet.getString(2));
            }
        } finally {
            // Runs even if reading fails, so the result set and array resources are always
            // released.
            resultSet.close();
            sqlArray.free();
        }

        final List<List<String>> elements = new ArrayList<List<String>>(rowValues.size());
        for (final String rowValue : rowValues) {
            try {
                elements.add(ParseUtils.postgresROW2StringList(rowValue));
            } catch (final Exception e) {
                // The failing element is skipped, so one unparsable ROW does not discard the
                // others.
                LOG.error("Problem parsing received ROW value [{}]: {}", new Object[] {rowValue, e.getMessage(), e});
            }
        }

        return elements;
    }

    @Override
    public List<ConfigurationEntry> mapRow(final ResultSet rs, final int rowNum) throws SQLException {
        final List<List<String>> rows = doMapRowToList(rs.getArray(COLUMN_CONFIGURATION));
        final List<ConfigurationEntry> result = new ArrayList<ConfigurationEntry>(rows.size());

        for (final List<String> rowList : rows) {
            final ConfigurationEntry entry = new ConfigurationEntry();

            // For example, a seven-field ROW puts the value at position 3, the country code at 5
            // and the language code at 6.
            if (rowList.size() == EXT_SIZE) {
                entry.setId(ParseUtils.getInteger(rowList.get(EXT_COL_ID)));
                entry.setAppDomainId(ParseUtils.getInteger(rowList.get(EXT_COL_APP_DOMAIN_ID)));
                entry.setKey(ParseUtils.getString(rowList.get(EXT_COL_KEY)));
                entry.setCountryCode(ParseUtils.getString(rowList.get(EXT_COL_COUNTRY_CODE)));
                entry.setLanguageCode(ParseUtils.getString(rowList.get(EXT_COL_LANGUAGE_CODE)));
                entry.setValue(ParseUtils.getString(rowList.get(EXT_COL_VALUE)));
                entry.setOnlineUpdateable(ParseUtils.getBoolean(rowList.get(EXT_COL_ONLINE_UPDATEABLE)));
            } else {
                // Any list that is not exactly seven fields lands here; one with fewer than five
                // fields makes get throw IndexOutOfBoundsException.
                entry.setId(ParseUtils.getInteger(rowList.get(COL_ID)));
                entry.setAppDomainId(ParseUtils.getInteger(rowList.get(COL_APP_DOMAIN_ID)));
                entry.setKey(ParseUtils.getString(rowList.get(COL_KEY)));
                entry.setValue(ParseUtils.getString(rowList.get(COL_VALUE)));
                entry.setOnlineUpdateable(ParseUtils.getBoolean(rowList.get(COL_ONLINE_UPDATEABLE)));
            }

            result.add(entry);
        }

        return result;
    }
}
