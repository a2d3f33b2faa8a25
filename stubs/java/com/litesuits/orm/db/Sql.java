/*
 * Stand-in for the LiteOrm library (com.litesuits.orm), written from this app's calls.
 * It is not the original library source.
 */
package com.litesuits.orm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Internal helpers: identifier quoting, Java value to SQLite value conversion, and running SQL
 * with every value passed as a bound parameter.
 */
public final class Sql {
    private static final String TAG = "LiteOrm";

    private Sql() {
    }

    /** Quotes a table or column name (names come from annotations and field names). */
    public static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    /**
     * Converts a Java value to what SQLite stores: Long, Double, String, byte[] or null.
     * Booleans become 1/0, enums their name, other Serializable objects serialized bytes.
     */
    public static Object toSqlValue(Object v) {
        if (v == null || v instanceof Long || v instanceof Double || v instanceof String
                || v instanceof byte[]) {
            return v;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Float) {
            return ((Float) v).doubleValue();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        if (v instanceof Character || v instanceof Number) {
            return v.toString();
        }
        if (v instanceof Serializable) {
            return serialize(v);
        }
        return v.toString();
    }

    /** Binds one value (converted with {@link #toSqlValue}) at a 1-based index. */
    public static void bind(SQLiteProgram program, int index, Object value) {
        Object v = toSqlValue(value);
        if (v == null) {
            program.bindNull(index);
        } else if (v instanceof Long) {
            program.bindLong(index, (Long) v);
        } else if (v instanceof Double) {
            program.bindDouble(index, (Double) v);
        } else if (v instanceof byte[]) {
            program.bindBlob(index, (byte[]) v);
        } else {
            program.bindString(index, (String) v);
        }
    }

    private static void bindAll(SQLiteProgram program, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            bind(program, i + 1, args.get(i));
        }
    }

    public static void log(boolean debugged, String sql) {
        if (debugged) {
            Log.d(TAG, sql);
        }
    }

    /** Runs INSERT/UPDATE/DELETE; returns the number of changed rows. */
    public static int executeUpdateDelete(SQLiteDatabase db, boolean debugged, String sql, List<Object> args) {
        log(debugged, sql);
        SQLiteStatement st = db.compileStatement(sql);
        try {
            bindAll(st, args);
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    /** Runs an INSERT; returns the new row id, or -1 when no row was inserted. */
    public static long executeInsert(SQLiteDatabase db, boolean debugged, String sql, List<Object> args) {
        log(debugged, sql);
        SQLiteStatement st = db.compileStatement(sql);
        try {
            bindAll(st, args);
            return st.executeInsert();
        } finally {
            st.close();
        }
    }

    /** Runs a SELECT with typed bound arguments (rawQuery alone only binds strings). */
    public static Cursor query(SQLiteDatabase db, boolean debugged, String sql, final List<Object> args) {
        log(debugged, sql);
        SQLiteDatabase.CursorFactory factory = new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver,
                                    String editTable, SQLiteQuery query) {
                bindAll(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        };
        return db.rawQueryWithFactory(factory, sql, null, null);
    }

    public static byte[] serialize(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            // e.g. a list holding non-serializable elements: the value is stored as NULL
            Log.w(TAG, "cannot serialize " + value.getClass().getName() + ": " + e);
            return null;
        }
    }

    public static Object deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot deserialize stored value: " + e);
            return null;
        }
    }
}
