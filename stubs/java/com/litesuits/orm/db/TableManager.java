/*
 * Stand-in for the LiteOrm library (com.litesuits.orm), written from this app's calls.
 * It is not the original library source.
 */
package com.litesuits.orm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates tables on first use and remembers which ones are known to exist. Neither
 * {@link #release()} nor {@link #clearSqlTable()} deletes rows: they only drop cached knowledge,
 * so tables are checked again on next use.
 */
public class TableManager {
    /** Columns of a mapping table: key of the owning entity, key of the linked entity. */
    public static final String OWNER_KEY = "owner_key";
    public static final String TARGET_KEY = "target_key";

    /** Lower-case names of tables known to exist with all their columns. */
    private final Set<String> knownTables =
            Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public TableManager() {
    }

    /**
     * Makes sure the table of {@code t} exists (created if absent; columns the class gained since
     * are added), together with the tables of its @Mapping targets and the mapping tables.
     * Callers should ensure tables before opening their own transaction.
     */
    public void ensure(SQLiteDatabase db, EntityTable t, boolean debugged) {
        if (knownTables.contains(id(t))) {
            return;
        }
        boolean nested = db.inTransaction();
        Set<String> prepared = new HashSet<>();
        // The database transaction is taken before this object's lock: a thread already inside
        // a transaction takes them in the same order, so the two cannot deadlock.
        db.beginTransaction();
        try {
            synchronized (this) {
                prepare(db, t, debugged, prepared);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (!nested) {
            // inside a caller's transaction the DDL could still be rolled back: check again later
            knownTables.addAll(prepared);
        }
    }

    private void prepare(SQLiteDatabase db, EntityTable t, boolean debugged, Set<String> prepared) {
        if (knownTables.contains(id(t)) || !prepared.add(id(t))) {
            return;
        }
        if (t.columns.isEmpty()) {
            throw new IllegalStateException(t.type.getName() + " has no storable field");
        }
        Set<String> existing = existingColumns(db, t.name);
        if (existing.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(Sql.quote(t.name)).append(" (");
            for (int i = 0; i < t.columns.size(); i++) {
                EntityTable.Property p = t.columns.get(i);
                sql.append(i > 0 ? ", " : "").append(Sql.quote(p.column)).append(' ').append(p.sqlType());
                if (p == t.key) {
                    sql.append(" PRIMARY KEY").append(t.autoIncrement ? " AUTOINCREMENT" : "");
                }
            }
            exec(db, debugged, sql.append(')').toString());
        } else {
            for (EntityTable.Property p : t.columns) {
                if (p != t.key && !existing.contains(p.column.toLowerCase(Locale.US))) {
                    exec(db, debugged, "ALTER TABLE " + Sql.quote(t.name) + " ADD COLUMN "
                            + Sql.quote(p.column) + ' ' + p.sqlType());
                }
            }
        }
        for (EntityTable.MapField m : t.mappings) {
            EntityTable target = EntityTable.of(m.targetType);
            prepare(db, target, debugged, prepared);
            exec(db, debugged, "CREATE TABLE IF NOT EXISTS " + Sql.quote(t.joinTable(m)) + " ("
                    + Sql.quote(OWNER_KEY) + ' ' + t.requireKey().sqlType() + ", "
                    + Sql.quote(TARGET_KEY) + ' ' + target.requireKey().sqlType() + ", PRIMARY KEY ("
                    + Sql.quote(OWNER_KEY) + ", " + Sql.quote(TARGET_KEY) + "))");
        }
    }

    /** Forgets the cached class metadata and the known tables. No rows are deleted. */
    public synchronized void release() {
        knownTables.clear();
        EntityTable.clearCache();
    }

    /** Forgets which tables are known to exist, so they are checked again. No rows are deleted. */
    public synchronized void clearSqlTable() {
        knownTables.clear();
    }

    private static Set<String> existingColumns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + Sql.quote(table) + ")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                names.add(c.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            c.close();
        }
        return names;
    }

    private static String id(EntityTable t) {
        return t.name.toLowerCase(Locale.US);
    }

    private static void exec(SQLiteDatabase db, boolean debugged, String sql) {
        Sql.log(debugged, sql);
        db.execSQL(sql);
    }
}
