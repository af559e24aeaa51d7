/*
 * Stand-in for the maker's database library (de.fenrorel.dbutils), which can't be had: calls a
 * database function through Spring's JdbcTemplate.
 */
package de.fenrorel.dbutils.sproc;

import com.google.common.base.Joiner;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Calls the function named by the subclass's SProc annotation with the parameters of its
 * SProcParameters annotation, and maps the result rows with the result mapper.
 */
public abstract class BaseStoredProcedure {

    private JdbcTemplate jdbcTemplate;
    private RowMapper<?> resultMapper;
    private String sql;
    private int[] parameterTypes;

    public void setDataSource(final DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    public void setResultMapper(final RowMapper<?> resultMapper) {
        this.resultMapper = resultMapper;
    }

    public void declareAndCompile() {
        final SProc sproc = getClass().getAnnotation(SProc.class);
        if (sproc == null) {
            throw new IllegalStateException(getClass().getName() + " has no @SProc annotation");
        }
        final SProcParameters parameters = getClass().getAnnotation(SProcParameters.class);
        final SProcParameter[] declared = parameters == null ? new SProcParameter[0] : parameters.value();
        final List<String> placeholders = new ArrayList<String>(declared.length);
        parameterTypes = new int[declared.length];
        for (int i = 0; i < declared.length; i++) {
            placeholders.add(declared[i].name() + " => ?");
            parameterTypes[i] = declared[i].type().getJdbcType();
        }
        sql = "SELECT * FROM " + sproc.name() + "(" + Joiner.on(", ").join(placeholders) + ")";
    }

    /**
     * Runs the call with the given values and gives the first row through the result mapper, or
     * null when there is none.
     */
    public Object executeWithSingleResult(final Object[] args) throws SQLException {
        final List<?> rows;
        try {
            rows = jdbcTemplate.query(sql, args, parameterTypes, resultMapper);
        } catch (final DataAccessException e) {
            throw e.getCause() instanceof SQLException ? (SQLException) e.getCause() : new SQLException(e);
        }
        return rows.isEmpty() ? null : rows.get(0);
    }
}
