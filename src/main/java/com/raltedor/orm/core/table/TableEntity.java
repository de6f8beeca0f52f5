/*
 * Derives a table mapping from a class by reflection and caches it per class. The constructor
 * collects the storable fields of the class and its app superclasses and picks the id. createSql,
 * toValues and fromCursor then all work from that same field list, so column names are field names
 * and column order runs from the topmost superclass down.
 */
package com.raltedor.orm.core.table;

import android.content.ContentValues;
import android.database.Cursor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A class mapped to a table: simple class name, one column per plain field, `id` as primary key. */
public final class TableEntity {

    /**
     * One mapping per class, built on first request under get's lock.
     */
    private static final Map<Class<?>, TableEntity> CACHE = new HashMap<>();

    private final Class<?> type;
    private final String name;
    private final List<Field> columns = new ArrayList<>();
    private Field id;

    private TableEntity(Class<?> type) {
        this.type = type;
        // The simple name is the table name, so classes with the same simple name in different
        // packages share one table.
        this.name = type.getSimpleName();
        for (Class<?> c = type; c != null && !c.getName().startsWith("java.")
                && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static, transient and synthetic fields, and types without an SQL type, are left
                // out, so they are neither stored nor read back.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                // Searching from the subclass up, the first int or long field named id becomes the
                // key; an id of any other type is stored as an ordinary column.
                if ("id".equals(field.getName()) && id == null && isInteger(field.getType())) {
                    id = field;
                } else {
                    own.add(field);
                }
            }
            // Each class's fields are inserted at the front, so superclass columns come before
            // subclass ones.
            columns.addAll(0, own);
        }
    }

    public static synchronized TableEntity get(Class<?> type) {
        TableEntity table = CACHE.get(type);
        if (table == null) {
            table = new TableEntity(type);
            CACHE.put(type, table);
        }
        return table;
    }

    public String getName() {
        return name;
    }

    public Field getId() {
        return id;
    }

    public boolean hasColumn(String column) {
        if (id != null && id.getName().equals(column)) {
            return true;
        }
        for (Field field : columns) {
            if (field.getName().equals(column)) {
                return true;
            }
        }
        return false;
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
        if (id != null) {
            sql.append("\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        }
        for (Field field : columns) {
            // A comma is added unless the last character is the opening parenthesis, which covers
            // a table without an id. For example, fields id, name and active give ("id" INTEGER
            // PRIMARY KEY AUTOINCREMENT, "name" TEXT, "active" INTEGER).
            if (sql.charAt(sql.length() - 1) != '(') {
                sql.append(", ");
            }
            sql.append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
        }
        return sql.append(')').toString();
    }

    /** Column values of the object, without the id. */
    public ContentValues toValues(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns) {
            Object value = field.get(entity);
            String key = field.getName();
            if (value == null) {
                values.putNull(key);
            } else if (value instanceof Boolean) {
                // Booleans are stored as 1 and 0, matching read's getInt(index) != 0.
                values.put(key, (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                // Floats and doubles go in as REAL; every other number, int or long, is widened to
                // long.
                if (value instanceof Double || value instanceof Float) {
                    values.put(key, ((Number) value).doubleValue());
                } else {
                    values.put(key, ((Number) value).longValue());
                }
            } else {
                // Only Strings reach this branch, since sqlType admits no other field type.
                values.put(key, value.toString());
            }
        }
        return values;
    }

    public Object fromCursor(Cursor cursor) throws ReflectiveOperationException {
        Constructor<?> constructor = type.getDeclaredConstructor();
        // The no-argument constructor may be private; without one, getDeclaredConstructor throws
        // NoSuchMethodException.
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        if (id != null) {
            read(cursor, id, entity);
        }
        for (Field field : columns) {
            read(cursor, field, entity);
        }
        return entity;
    }

    private static void read(Cursor cursor, Field field, Object entity) throws IllegalAccessException {
        int index = cursor.getColumnIndex(field.getName());
        // A column missing from the result or holding NULL leaves the field at whatever the
        // constructor set.
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> t = field.getType();
        if (t == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (t == int.class || t == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (t == long.class || t == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (t == double.class || t == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (t == float.class || t == Float.class) {
            field.set(entity, cursor.getFloat(index));
        }
    }

    private static boolean isInteger(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (isInteger(t) || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        // Null marks a type that can't be stored, which makes the constructor skip the field.
        return null;
    }
}
