package com.elvano.pushUtils.db.sqlite;

/**
 * A SELECT on the table of one entity class, with an optional WHERE clause and ordering.
 */
public class Selector {

    private final Class<?> entityType;
    /**
     * Only one clause is kept. A later where() replaces the earlier one instead of adding to it.
     */
    private WhereBuilder whereBuilder;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        return where(WhereBuilder.b(columnName, op, value));
    }

    /**
     * desc true sorts from the highest value down.
     */
    public Selector orderBy(String columnName, boolean desc) {
        // The column name is inserted verbatim. Only one ordering is kept, and a later call
        // replaces it.
        this.orderBy = columnName + (desc ? " DESC" : " ASC");
        return this;
    }

    /**
     * The statement for the given table name; limit 0 means no limit.
     */
    public String toSql(String tableName, int limit) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName);
        // An empty builder adds no WHERE.
        if (whereBuilder != null && whereBuilder.toString().length() > 0) {
            sql.append(" WHERE ").append(whereBuilder);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        // Zero or a negative limit adds no LIMIT.
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }
}
