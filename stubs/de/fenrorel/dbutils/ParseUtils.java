/*
 * Stand-in for the maker's database library (de.fenrorel.dbutils), which can't be had: reads
 * PostgreSQL's text form of a row value.
 */
package de.fenrorel.dbutils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a row in PostgreSQL's text form, such as {@code (1,,"a, ""b""",t)}, into its fields and
 * turns a field into a value; an empty unquoted field is null.
 */
public final class ParseUtils {

    private ParseUtils() { }

    public static List<String> postgresROW2StringList(final String row) {
        if (row.length() < 2 || row.charAt(0) != '(' || row.charAt(row.length() - 1) != ')') {
            throw new IllegalArgumentException("Not a row value: " + row);
        }
        final List<String> fields = new ArrayList<String>();
        final StringBuilder field = new StringBuilder();
        boolean quoted = false;
        boolean inQuotes = false;
        for (int i = 1; i < row.length() - 1; i++) {
            final char c = row.charAt(i);
            if (c == '\\') {
                field.append(row.charAt(++i));
            } else if (inQuotes && c == '"' && row.charAt(i + 1) == '"') {
                field.append(c);
                i++;
            } else if (c == '"') {
                inQuotes = !inQuotes;
                quoted = true;
            } else if (c == ',' && !inQuotes) {
                fields.add(quoted || field.length() > 0 ? field.toString() : null);
                field.setLength(0);
                quoted = false;
            } else {
                field.append(c);
            }
        }
        if (inQuotes) {
            throw new IllegalArgumentException("Unterminated quote in row value: " + row);
        }
        fields.add(quoted || field.length() > 0 ? field.toString() : null);
        return fields;
    }

    public static Integer getInteger(final String field) {
        return field == null ? null : Integer.valueOf(field);
    }

    public static String getString(final String field) {
        return field;
    }

    public static Boolean getBoolean(final String field) {
        return field == null ? null : "t".equals(field);
    }
}
