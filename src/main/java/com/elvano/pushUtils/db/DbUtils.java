/*
 * Maps plain Java objects to SQLite tables by reflection. TableInfo reads each class once into a
 * static cache holding the table name, the columns and the key field. Each DbUtils instance runs
 * CREATE TABLE IF NOT EXISTS the first time it touches a table name, and every save, delete and
 * query goes through table() to get both the mapping and the table. Selector and WhereBuilder
 * render queries as raw SQL, and rows are rebuilt into entities column by column. Failures from
 * SQLite or from reflection are wrapped in DbException.
 */
package com.elvano.pushUtils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvano.pushUtils.db.annotation.Column;
import com.elvano.pushUtils.db.annotation.Id;
import com.elvano.pushUtils.db.annotation.Table;
import com.elvano.pushUtils.db.sqlite.Selector;
import com.elvano.pushUtils.db.sqlite.WhereBuilder;
import com.elvano.pushUtils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small ORM on Android's SQLite. Each entity class is one table (@Table name), each plain field
 * (String, int, long, boolean) one column (@Column column, else the field name), and the @Id field the
 * primary key. A table is created when its class is first used.
 */
public class DbUtils {

    /**
     * Called when an existing database was written with another version than the one asked for.
     */
    public interface DbUpgradeListener {
        /**
         * Called from the constructor once the database is open, so execQuery and execNonQuery
         * already work; no tables have been recorded as created yet.
         */
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /**
     * Shared by every DbUtils instance and database, because a class maps the same way whichever
     * file it is stored in.
     */
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<>();
    private final SQLiteDatabase database;
    /**
     * Table names this instance has already issued CREATE for; it is per instance because another
     * database file needs its own tables.
     */
    private final Set<String> createdTables = new HashSet<>();

    private DbUtils(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        // A new database reports version 0, so the listener is skipped on first creation and only
        // the version is recorded. With stored 1 and requested 2, onUpgrade(1, 2) runs and then 2
        // is written; a stored 3 with requested 2 also calls the listener.
        int oldVersion = database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(this, oldVersion, dbVersion);
            }
            database.setVersion(dbVersion);
        }
    }

    public static DbUtils create(Context context, String dbName) {
        return create(context, dbName, 1, null);
    }

    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        return new DbUtils(context, dbName, dbVersion, listener);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        // Limit 1 adds LIMIT 1 to the SQL; an empty result gives null.
        List<T> list = query(selector, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        // Limit 0 makes toSql add no LIMIT clause.
        return query(selector, 0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(Selector.from(entityType), 0);
    }

    /**
     * Inserts the entity as a new row and sets its int id to the row id SQLite gave.
     */
    public boolean saveBindingId(Object entity) throws DbException {
        try {
            TableInfo table = table(entity.getClass());
            // For an int key the id column is left out so that AUTOINCREMENT assigns it; other key
            // types insert the entity's own id. insertOrThrow throws on a constraint failure, such
            // as a duplicate non-int key, and that arrives as DbException.
            long rowId = database.insertOrThrow(table.name, null, table.values(entity, !table.autoId));
            if (table.autoId) {
                // The row id is narrowed to int. The method returns true or throws; it never
                // returns false.
                table.id.set(entity, (int) rowId);
            }
            return true;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * An entity whose int id is still 0 is inserted; any other replaces the row with its id.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            TableInfo table = table(entity.getClass());
            Object id = table.id.get(entity);
            // Only int or Integer keys count as automatic; a long key of 0 goes to replace with id
            // 0.
            if (table.autoId && ((Number) id).longValue() == 0) {
                saveBindingId(entity);
            } else {
                // REPLACE deletes any row with the same primary key and inserts this one whole;
                // when no such row exists it simply inserts.
                database.replaceOrThrow(table.name, null, table.values(entity, true));
            }
        } catch (DbException e) {
            // Rethrown as it is, so a DbException from saveBindingId is not wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        // All saves share one transaction. If any of them throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the earlier saves before the exception propagates.
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the row with the entity's id.
     */
    public void delete(Object entity) throws DbException {
        try {
            TableInfo table = table(entity.getClass());
            // WhereBuilder renders the id as an SQL literal, so string ids are quoted.
            database.delete(table.name, WhereBuilder.b(table.idColumn, "=", table.id.get(entity)).toString(), null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        try {
            database.delete(table(entityType).name, whereBuilder.toString(), null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            // A null WHERE clause deletes every row but keeps the table.
            database.delete(table(entityType).name, null, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        // Uses TableInfo.of instead of table(), so the check does not create the table.
        Cursor cursor = execQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = '"
                + TableInfo.of(entityType).name + "'");
        try {
            // COUNT(*) gives exactly one row, and a value above 0 means the table exists.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, int limit) throws DbException {
        try {
            TableInfo table = table(selector.getEntityType());
            List<T> result = new ArrayList<>();
            // Rows are mapped by column name through getColumnIndex, so the column order of SELECT
            // * does not matter.
            Cursor cursor = database.rawQuery(selector.toSql(table.name, limit), null);
            try {
                while (cursor.moveToNext()) {
                    result.add((T) table.entity(cursor));
                }
            } finally {
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            // Any failure, including reflection errors such as a missing no-argument constructor,
            // becomes a DbException, and the partial list is discarded.
            throw new DbException(e);
        }
    }

    /**
     * The mapping of the class, with its table created in this database if it is not there yet.
     */
    private TableInfo table(Class<?> entityType) {
        TableInfo table = TableInfo.of(entityType);
        synchronized (createdTables) {
            // add returns false for a name already present, so CREATE runs once per table per
            // instance; the lock covers threads that share one DbUtils.
            if (createdTables.add(table.name)) {
                database.execSQL(table.createSql());
            }
        }
        return table;
    }

    /**
     * Table name, key and columns of one entity class, read from its fields and annotations.
     */
    private static final class TableInfo {
        final Class<?> type;
        final String name;
        /**
         * Column name to field, in visit order: the class's own fields first, then each superclass
         * in turn.
         */
        final Map<String, Field> columns = new LinkedHashMap<>();
        Field id;
        String idColumn;
        /**
         * True only when the key is int or Integer; such keys are assigned by SQLite.
         */
        boolean autoId;

        private TableInfo(Class<?> type) {
            this.type = type;
            Table t = type.getAnnotation(Table.class);
            // Without @Table the dots in the class name become underscores, so com.a.Msg gives the
            // table com_a_Msg.
            name = t != null ? t.name() : type.getName().replace('.', '_');
            // Walks up to Object so inherited fields become columns too. If a superclass field
            // uses a column name already taken, put replaces the mapped field while keeping its
            // position.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Static, transient and synthetic fields are skipped, and so are fields of
                    // types sqlType does not map, such as double or lists; these are never stored.
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || sqlType(field.getType()) == null) {
                        continue;
                    }
                    // Needed so that private fields can be read and written.
                    field.setAccessible(true);
                    Column column = field.getAnnotation(Column.class);
                    String columnName = column != null ? column.column() : field.getName();
                    columns.put(columnName, field);
                    // With more than one @Id field, the last one visited wins, which is the one
                    // highest in the hierarchy.
                    if (field.isAnnotationPresent(Id.class)) {
                        id = field;
                        idColumn = columnName;
                    }
                }
            }
            // Every entity class needs an @Id field of a mapped type; its type decides autoId
            // here.
            Class<?> idType = id.getType();
            autoId = idType == int.class || idType == Integer.class;
        }

        /**
         * Synchronized so that concurrent first use still builds only one TableInfo per class.
         */
        static synchronized TableInfo of(Class<?> type) {
            TableInfo info = TABLES.get(type);
            if (info == null) {
                info = new TableInfo(type);
                TABLES.put(type, info);
            }
            return info;
        }

        /**
         * Null means the type is not stored; booleans go into INTEGER columns as 1 and 0.
         */
        private static String sqlType(Class<?> t) {
            if (t == String.class) {
                return "TEXT";
            }
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == boolean.class || t == Boolean.class) {
                return "INTEGER";
            }
            return null;
        }

        String createSql() {
            // IF NOT EXISTS makes the statement a no-op when the file already has the table.
            // Fields id (int, @Id) and title (String) give CREATE TABLE IF NOT EXISTS msg (id
            // INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT).
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            String separator = "";
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                sql.append(separator).append(e.getKey()).append(' ').append(sqlType(e.getValue().getType()));
                if (e.getValue() == id) {
                    sql.append(autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
                separator = ", ";
            }
            return sql.append(')').toString();
        }

        ContentValues values(Object entity, boolean withId) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                Field field = e.getValue();
                // withId is false only when inserting an entity with an automatic key.
                if (field == id && !withId) {
                    continue;
                }
                Object value = field.get(entity);
                // A null field value is stored as SQL NULL; primitive fields are never null.
                if (value == null) {
                    values.putNull(e.getKey());
                } else if (value instanceof Boolean) {
                    // Stored as 1 or 0, matching the getInt(...) != 0 that entity() uses to read
                    // it back.
                    values.put(e.getKey(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    // Every number is stored as a long, which also holds int values.
                    values.put(e.getKey(), ((Number) value).longValue());
                } else {
                    values.put(e.getKey(), value.toString());
                }
            }
            return values;
        }

        Object entity(Cursor cursor) throws Exception {
            // Requires a no-argument constructor of any visibility; without one the query fails
            // with DbException.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                int index = cursor.getColumnIndex(e.getKey());
                // A column missing from the result, or holding NULL, leaves the field at whatever
                // the constructor set.
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Field field = e.getValue();
                Class<?> t = field.getType();
                if (t == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else {
                    // The only type left here is boolean, because sqlType admits no others.
                    field.set(entity, cursor.getInt(index) != 0);
                }
            }
            return entity;
        }
    }
}
