/*
 * Accumulates SQL conditions as text. Each and() appends "column op literal", joined by AND, and
 * toString returns the clause that Selector and DbUtils.delete place after WHERE.
 */
package com.elvano.pushUtils.db.sqlite;

/**
 * Builds the WHERE clause of a query: conditions "column op value" joined with AND. Strings are
 * quoted, booleans stored as 1 and 0.
 */
public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        // The first condition gets no AND; b() with no conditions yields an empty string, which
        // Selector treats as having no WHERE.
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        // The column name and the operator are inserted exactly as given.
        sql.append(columnName).append(' ').append(op).append(' ').append(literal(value));
        return this;
    }

    private static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        // Single quotes are doubled, so O'Neil becomes 'O''Neil'.
        return "'" + value.toString().replace("'", "''") + "'";
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
