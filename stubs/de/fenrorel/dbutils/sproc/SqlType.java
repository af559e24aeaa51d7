/*
 * Stand-in for the maker's database library (de.fenrorel.dbutils), which can't be had.
 */
package de.fenrorel.dbutils.sproc;

import java.sql.Types;

/**
 * SQL type of a stored procedure parameter, with its JDBC type code.
 */
public enum SqlType {
    BOOLEAN(Types.BOOLEAN);

    private final int jdbcType;

    SqlType(final int jdbcType) {
        this.jdbcType = jdbcType;
    }

    public int getJdbcType() {
        return jdbcType;
    }
}
