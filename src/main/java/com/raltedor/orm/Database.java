/*
 * Stores plain objects in SQLite by reflection. open returns one shared instance per database
 * file, and the constructor runs the open and upgrade listeners before any table is touched. Each
 * operation then gets the class's TableEntity through table, which creates the table on first use,
 * and runs its SQL inside a transaction unless the config turns transactions off. Writes go begin,
 * work, commit, end, so a failure before commit rolls the change back. Every SQL or reflection
 * failure is rethrown as DbException.
 */
package com.raltedor.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.raltedor.orm.core.table.TableEntity;
import com.raltedor.utils.Constants;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A small ORM over one SQLite file: one table per class, rows mapped by reflection. */
public final class Database {

    /**
     * Keyed by absolute file path and guarded by open's synchronization.
     */
    private static final Map<String, Database> OPEN = new HashMap<>();

    private final Config config;
    private final SQLiteDatabase database;
    /**
     * Names of tables already known to exist in this file, so sqlite_master is checked at most
     * once per table.
     */
    private final Set<String> tables = new HashSet<>();

    private Database(File file, Config config) {
        this.config = config;
        this.database = SQLiteDatabase.openOrCreateDatabase(file, null);
        if (config.openListener != null) {
            config.openListener.onDbOpened(this);
        }
        // A newly created file reports version 0, so the upgrade listener is skipped then and only
        // the version is stamped.
        int oldVersion = database.getVersion();
        if (oldVersion != config.dbVersion) {
            // Any mismatch, lower as well as higher, is passed to onUpgrade.
            if (oldVersion != 0 && config.upgradeListener != null) {
                config.upgradeListener.onUpgrade(this, oldVersion, config.dbVersion);
            }
            database.setVersion(config.dbVersion);
        }
    }

    /** The open database of the config's file (null config: the defaults of Config). */
    public static synchronized Database open(Context context, Config config) {
        if (config == null) {
            config = new Config();
        }
        // The Context is used only when no dbDir is configured, and the default Config always has
        // one.
        File dir = config.dbDir != null ? config.dbDir : context.getDatabasePath(config.dbName).getParentFile();
        dir.mkdirs();
        File file = new File(dir, config.dbName);
        String path = file.getAbsolutePath();
        Database db = OPEN.get(path);
        // A cached instance is reused as long as it is open, and the config passed now is then
        // ignored; a closed instance is replaced by a fresh open using this config.
        if (db == null || !db.database.isOpen()) {
            db = new Database(file, config);
            OPEN.put(path, db);
        }
        return db;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /** Inserts the object and fills its `id` with the new row id. */
    public void save(Object entity) throws DbException {
        TableEntity table = table(entity.getClass());
        begin();
        try {
            // The id column is not among the values, so SQLite assigns the next row id.
            long rowId = database.insertOrThrow(quote(table.getName()), null, values(table, entity));
            Field id = table.getId();
            if (id != null) {
                if (id.getType() == long.class || id.getType() == Long.class) {
                    id.set(entity, rowId);
                } else {
                    // Integer ids take the row id narrowed to int, so a row id past 2147483647
                    // would wrap to a negative number.
                    id.set(entity, (int) rowId);
                }
            }
            commit();
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException("保存失败：" + table.getName(), e);
        } finally {
            end();
        }
    }

    public void update(Object entity) throws DbException {
        TableEntity table = table(entity.getClass());
        String[] idArg = idArg(table, entity);
        begin();
        try {
            // Matches on the stored id; an entity whose id has no row changes nothing and raises
            // no error.
            database.update(quote(table.getName()), values(table, entity), "\"id\"=?", idArg);
            commit();
        } catch (SQLException e) {
            throw new DbException("更新失败：" + table.getName(), e);
        } finally {
            end();
        }
    }

    public void delete(Object entity) throws DbException {
        TableEntity table = table(entity.getClass());
        write(table, "\"id\"=?", idArg(table, entity));
    }

    /** Deletes all rows of the class's table. */
    public void delete(Class<?> type) throws DbException {
        // With a null where clause, SQLite's delete removes every row but keeps the table.
        write(table(type), null, null);
    }

    /** Rows whose column equals value; column null gives all rows. */
    public <T> List<T> findAll(Class<T> type, String column, Object value) throws DbException {
        TableEntity table = table(type);
        String sql = "SELECT * FROM " + quote(table.getName());
        String[] args = null;
        if (column != null) {
            // The column name goes into the SQL text unbound, so it must be one of the mapped
            // field names.
            if (!table.hasColumn(column)) {
                throw new DbException("没有此列：" + column);
            }
            if (value == null) {
                // A comparison with = never matches NULL in SQL, hence IS NULL for a null value.
                sql += " WHERE " + quote(column) + " IS NULL";
            } else {
                sql += " WHERE " + quote(column) + "=?";
                // Booleans are stored as 1 and 0, so true is bound as 1; for example,
                // findAll(User.class, "active", true) runs SELECT * FROM "User" WHERE "active"=?
                // with the argument 1.
                args = new String[]{value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString()};
            }
        }
        return query(type, table, sql, args);
    }

    public <T> List<T> findPage(Class<T> type, int limit, int offset) throws DbException {
        TableEntity table = table(type);
        // For example, limit 20 and offset 40 return rows 41 to 60 of the query's result.
        return query(type, table, "SELECT * FROM " + quote(table.getName()) + " LIMIT ? OFFSET ?",
                new String[]{String.valueOf(limit), String.valueOf(offset)});
    }

    private <T> List<T> query(Class<T> type, TableEntity table, String sql, String[] args) throws DbException {
        List<T> result = new ArrayList<>();
        // The cursor is closed by try-with-resources even when building an entity fails.
        try (Cursor cursor = database.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                result.add(type.cast(table.fromCursor(cursor)));
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException("查询失败：" + table.getName(), e);
        }
        return result;
    }

    private void write(TableEntity table, String where, String[] args) throws DbException {
        begin();
        try {
            database.delete(quote(table.getName()), where, args);
            commit();
        } catch (SQLException e) {
            throw new DbException("删除失败：" + table.getName(), e);
        } finally {
            end();
        }
    }

    /** The class's table, created on first use. */
    private synchronized TableEntity table(Class<?> type) throws DbException {
        // Called before begin in every operation, so table creation is never part of a write's
        // transaction.
        TableEntity table = TableEntity.get(type);
        if (!tables.contains(table.getName())) {
            boolean exists;
            try (Cursor cursor = database.rawQuery(
                    "SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table.getName()})) {
                exists = cursor.moveToFirst();
                if (!exists) {
                    database.execSQL(table.createSql());
                }
            } catch (SQLException e) {
                throw new DbException("建表失败：" + table.getName(), e);
            }
            // The name is recorded before the listener runs, so a listener that writes to this
            // table finds it known instead of creating it again.
            tables.add(table.getName());
            if (!exists && config.tableCreateListener != null) {
                config.tableCreateListener.onTableCreated(this, table);
            }
        }
        return table;
    }

    private static ContentValues values(TableEntity table, Object entity) throws DbException {
        try {
            return table.toValues(entity);
        } catch (IllegalAccessException e) {
            throw new DbException("读取字段失败：" + table.getName(), e);
        }
    }

    private static String[] idArg(TableEntity table, Object entity) throws DbException {
        if (table.getId() == null) {
            // Update and delete by entity need an id field to build the WHERE clause.
            throw new DbException(table.getName() + " 没有 id 字段");
        }
        try {
            return new String[]{String.valueOf(table.getId().get(entity))};
        } catch (IllegalAccessException e) {
            throw new DbException("读取 id 失败：" + table.getName(), e);
        }
    }

    private static String quote(String name) {
        // Double quotes let names such as a class called Order or a field called group be used as
        // SQL identifiers.
        return "\"" + name + "\"";
    }

    private void begin() {
        // With transactions off, begin, commit and end do nothing, and each statement commits on
        // its own.
        if (config.allowTransaction) {
            database.beginTransaction();
        }
    }

    private void commit() {
        if (config.allowTransaction) {
            // Only marks success; the commit itself happens in end, which rolls back when this
            // line was never reached.
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (config.allowTransaction) {
            database.endTransaction();
        }
    }

    public interface TableCreateListener {
        void onTableCreated(Database db, TableEntity table);
    }

    public interface OpenListener {
        void onDbOpened(Database db);
    }

    public interface UpgradeListener {
        void onUpgrade(Database db, int oldVersion, int newVersion);
    }

    /** Where the database lives and how it is opened; defaults: "omc.db" in Constants.DIRECTORY_DATABASE, version 1. */
    public static class Config {
        private String dbName = "omc.db";
        private File dbDir = new File(Constants.DIRECTORY_DATABASE);
        private int dbVersion = 1;
        private boolean allowTransaction = true;
        private TableCreateListener tableCreateListener;
        private OpenListener openListener;
        private UpgradeListener upgradeListener;

        public Config setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public Config setDbDir(File dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public Config setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public Config setAllowTransaction(boolean allowTransaction) {
            this.allowTransaction = allowTransaction;
            return this;
        }

        public Config setTableCreateListener(TableCreateListener listener) {
            this.tableCreateListener = listener;
            return this;
        }

        public Config setDbOpenListener(OpenListener listener) {
            this.openListener = listener;
            return this;
        }

        public Config setDbUpgradeListener(UpgradeListener listener) {
            this.upgradeListener = listener;
            return this;
        }
    }
}
