/*
 * Stand-in for the LiteOrm library (com.litesuits.orm), written from this app's calls.
 * It is not the original library source.
 */
package com.litesuits.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.EntityTable;
import com.litesuits.orm.db.Sql;
import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A small ORM over android.database.sqlite. Each entity class is stored in its own table
 * (see {@link EntityTable}), created on first use.
 *
 * <p>There are two views over the same database: {@link #single()} ignores @Mapping fields;
 * {@link #cascade()} also writes them (the linked entities are saved in their own tables and the
 * links in a mapping table, replacing the previous links of that owner), reads them back on
 * query, and removes the links (not the linked entities) on delete. Cascading goes one level deep.
 */
public class LiteOrm {
    public static final String TAG = "LiteOrm";

    private final DataBaseConfig config;
    private final SQLiteOpenHelper helper;
    private final TableManager tableManager;
    private final boolean cascade;
    private LiteOrm other;

    private LiteOrm(DataBaseConfig config, SQLiteOpenHelper helper, TableManager tableManager, boolean cascade) {
        this.config = config;
        this.helper = helper;
        this.tableManager = tableManager;
        this.cascade = cascade;
    }

    /** Opens (or creates) the configured database; the returned instance does not cascade. */
    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config is null");
        }
        SQLiteOpenHelper helper = new Helper(config);
        TableManager tables = new TableManager();
        LiteOrm single = new LiteOrm(config, helper, tables, false);
        LiteOrm cascade = new LiteOrm(config, helper, tables, true);
        single.other = cascade;
        cascade.other = single;
        return single;
    }

    public LiteOrm single() {
        return cascade ? other : this;
    }

    public LiteOrm cascade() {
        return cascade ? this : other;
    }

    public void setDebugged(boolean debugged) {
        config.debugged = debugged;
    }

    public TableManager getTableManager() {
        return tableManager;
    }

    // ------------------------------------------------------------------ save / insert

    /** Inserts the entity, replacing the row with the same primary key. Returns the row id. */
    public long save(Object entity) {
        return insert(entity, ConflictAlgorithm.Replace);
    }

    /** Saves every non-null entity in one transaction; returns how many rows were written. */
    public <T> int save(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = db();
        ensureTables(db, entities);
        db.beginTransaction();
        try {
            int count = 0;
            for (T entity : entities) {
                if (entity != null && insertOne(db, entity, ConflictAlgorithm.Replace) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    public long insert(Object entity) {
        return insert(entity, ConflictAlgorithm.None);
    }

    /** Inserts the entity with the given conflict algorithm; returns the row id or -1. */
    public long insert(Object entity, ConflictAlgorithm algorithm) {
        checkEntity(entity);
        SQLiteDatabase db = db();
        table(db, entity.getClass());
        db.beginTransaction();
        try {
            long rowId = insertOne(db, entity, algorithm);
            db.setTransactionSuccessful();
            return rowId;
        } finally {
            db.endTransaction();
        }
    }

    // ------------------------------------------------------------------ update

    public int update(Object entity) {
        return update(entity, ConflictAlgorithm.None);
    }

    /** Writes every column of the entity into the row with its primary key. */
    public int update(Object entity, ConflictAlgorithm algorithm) {
        checkEntity(entity);
        SQLiteDatabase db = db();
        EntityTable t = table(db, entity.getClass());
        db.beginTransaction();
        try {
            EntityTable.Property key = t.requireKey();
            int count = 0;
            if (t.columns.size() > 1) {
                StringBuilder sql = new StringBuilder("UPDATE").append(conflict(algorithm)).append(' ')
                        .append(Sql.quote(t.name)).append(" SET ");
                List<Object> args = new ArrayList<>();
                for (EntityTable.Property p : t.columns) {
                    if (p != key) {
                        sql.append(args.isEmpty() ? "" : ", ").append(Sql.quote(p.column)).append(" = ?");
                        args.add(p.sqlValue(entity));
                    }
                }
                sql.append(" WHERE ").append(Sql.quote(key.column)).append(" = ?");
                args.add(key.sqlValue(entity));
                count = Sql.executeUpdateDelete(db, config.debugged, sql.toString(), args);
            }
            if (cascade && count > 0) {
                saveMappings(db, t, entity);
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /** Sets the given columns on every row matching {@code where}; returns the changed row count. */
    public int update(WhereBuilder where, ColumnsValue values, ConflictAlgorithm algorithm) {
        SQLiteDatabase db = db();
        EntityTable t = table(db, where.getTableClass());
        String[] columns = values == null ? new String[0] : values.getColumns();
        if (columns.length == 0) {
            return 0;
        }
        Object[] newValues = values.getValues();
        StringBuilder sql = new StringBuilder("UPDATE").append(conflict(algorithm)).append(' ')
                .append(Sql.quote(t.name)).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? ", " : "").append(Sql.quote(t.column(columns[i]))).append(" = ?");
            args.add(newValues[i]);
        }
        appendWhere(sql, args, where);
        return Sql.executeUpdateDelete(db, config.debugged, sql.toString(), args);
    }

    // ------------------------------------------------------------------ delete

    /** Deletes the row with the entity's primary key. */
    public int delete(Object entity) {
        checkEntity(entity);
        SQLiteDatabase db = db();
        table(db, entity.getClass());
        db.beginTransaction();
        try {
            int count = deleteOne(db, entity);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    public <T> int delete(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = db();
        ensureTables(db, entities);
        db.beginTransaction();
        try {
            int count = 0;
            for (T entity : entities) {
                if (entity != null) {
                    count += deleteOne(db, entity);
                }
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes every row of the class's table. */
    public <T> int delete(Class<T> type) {
        return deleteAll(type);
    }

    public <T> int deleteAll(Class<T> type) {
        return delete(WhereBuilder.create(type));
    }

    /** Deletes the rows matching {@code where} (all rows when it has no clause). */
    public int delete(WhereBuilder where) {
        SQLiteDatabase db = db();
        EntityTable t = table(db, where.getTableClass());
        db.beginTransaction();
        try {
            if (cascade && !t.mappings.isEmpty()) {
                StringBuilder select = new StringBuilder("SELECT ").append(Sql.quote(t.requireKey().column))
                        .append(" FROM ").append(Sql.quote(t.name));
                List<Object> selectArgs = new ArrayList<>();
                appendWhere(select, selectArgs, where);
                for (Object key : readFirstColumn(db, select.toString(), selectArgs)) {
                    deleteLinks(db, t, key);
                }
            }
            StringBuilder sql = new StringBuilder("DELETE FROM ").append(Sql.quote(t.name));
            List<Object> args = new ArrayList<>();
            appendWhere(sql, args, where);
            int count = Sql.executeUpdateDelete(db, config.debugged, sql.toString(), args);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    // ------------------------------------------------------------------ query

    /** All rows of the class's table. */
    public <T> ArrayList<T> query(Class<T> type) {
        return query(new QueryBuilder<T>(type));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        SQLiteDatabase db = db();
        EntityTable t = table(db, builder.getQueryClass());
        List<Object> args = new ArrayList<>();
        String sql = builder.createSql(args);
        return readRows(db, t, sql, args);
    }

    /** The row whose primary key equals {@code id}, or null. */
    public <T> T queryById(long id, Class<T> type) {
        return queryByKey(id, type);
    }

    public <T> T queryById(String id, Class<T> type) {
        return queryByKey(id, type);
    }

    // ------------------------------------------------------------------ internals

    private <T> T queryByKey(Object id, Class<T> type) {
        SQLiteDatabase db = db();
        EntityTable t = table(db, type);
        String sql = "SELECT * FROM " + Sql.quote(t.name) + " WHERE "
                + Sql.quote(t.requireKey().column) + " = ? LIMIT 1";
        ArrayList<T> rows = readRows(db, t, sql, Collections.singletonList(id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private EntityTable table(SQLiteDatabase db, Class<?> type) {
        EntityTable t = EntityTable.of(type);
        tableManager.ensure(db, t, config.debugged);
        return t;
    }

    /** Tables are ensured before a transaction starts (see TableManager.ensure). */
    private void ensureTables(SQLiteDatabase db, Collection<?> entities) {
        for (Object entity : entities) {
            if (entity != null) {
                table(db, entity.getClass());
            }
        }
    }

    private static void checkEntity(Object entity) {
        if (entity == null) {
            throw new IllegalArgumentException("entity is null");
        }
    }

    private static String conflict(ConflictAlgorithm algorithm) {
        return algorithm == null ? "" : algorithm.getSql();
    }

    private static void appendWhere(StringBuilder sql, List<Object> args, WhereBuilder where) {
        String w = where.getWhere();
        if (w.length() > 0) {
            sql.append(" WHERE ").append(w);
            args.addAll(where.getArgs());
        }
    }

    /** Inserts one row (writing back a generated key), then its links when cascading. */
    private long insertOne(SQLiteDatabase db, Object entity, ConflictAlgorithm algorithm) {
        EntityTable t = table(db, entity.getClass());
        long rowId = insertRow(db, t, entity, algorithm);
        if (cascade && rowId != -1) {
            saveMappings(db, t, entity);
        }
        return rowId;
    }

    private long insertRow(SQLiteDatabase db, EntityTable t, Object entity, ConflictAlgorithm algorithm) {
        boolean generateKey = t.needsGeneratedKey(entity);
        StringBuilder sql = new StringBuilder("INSERT").append(conflict(algorithm)).append(" INTO ")
                .append(Sql.quote(t.name));
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (EntityTable.Property p : t.columns) {
            if (generateKey && p == t.key) {
                continue;
            }
            names.append(args.isEmpty() ? "" : ", ").append(Sql.quote(p.column));
            marks.append(args.isEmpty() ? "?" : ", ?");
            args.add(p.sqlValue(entity));
        }
        if (args.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            sql.append(" (").append(names).append(") VALUES (").append(marks).append(')');
        }
        long rowId = Sql.executeInsert(db, config.debugged, sql.toString(), args);
        if (generateKey && rowId != -1) {
            t.key.setId(entity, rowId);
        }
        return rowId;
    }

    private int deleteOne(SQLiteDatabase db, Object entity) {
        EntityTable t = table(db, entity.getClass());
        EntityTable.Property key = t.requireKey();
        Object keyValue = key.sqlValue(entity);
        if (cascade) {
            deleteLinks(db, t, keyValue);
        }
        String sql = "DELETE FROM " + Sql.quote(t.name) + " WHERE " + Sql.quote(key.column) + " = ?";
        return Sql.executeUpdateDelete(db, config.debugged, sql, Collections.singletonList(keyValue));
    }

    /** Replaces the stored links of {@code owner} with the entities now held by its @Mapping fields. */
    private void saveMappings(SQLiteDatabase db, EntityTable t, Object owner) {
        if (t.mappings.isEmpty()) {
            return;
        }
        Object ownerKey = t.requireKey().sqlValue(owner);
        deleteLinks(db, t, ownerKey);
        for (EntityTable.MapField m : t.mappings) {
            EntityTable target = table(db, m.targetType);
            String link = "INSERT OR IGNORE INTO " + Sql.quote(t.joinTable(m)) + " ("
                    + Sql.quote(TableManager.OWNER_KEY) + ", " + Sql.quote(TableManager.TARGET_KEY) + ") VALUES (?, ?)";
            for (Object item : m.items(owner)) {
                insertRow(db, target, item, ConflictAlgorithm.Replace);
                List<Object> args = new ArrayList<>();
                args.add(ownerKey);
                args.add(target.requireKey().sqlValue(item));
                Sql.executeInsert(db, config.debugged, link, args);
            }
        }
    }

    /** Removes the links of one owner key from all its mapping tables. */
    private void deleteLinks(SQLiteDatabase db, EntityTable t, Object ownerKey) {
        for (EntityTable.MapField m : t.mappings) {
            String sql = "DELETE FROM " + Sql.quote(t.joinTable(m)) + " WHERE "
                    + Sql.quote(TableManager.OWNER_KEY) + " = ?";
            Sql.executeUpdateDelete(db, config.debugged, sql, Collections.singletonList(ownerKey));
        }
    }

    /** Fills the @Mapping fields of {@code owner} from its stored links, in link order. */
    private void loadMappings(SQLiteDatabase db, EntityTable t, Object owner) {
        Object ownerKey = t.requireKey().sqlValue(owner);
        for (EntityTable.MapField m : t.mappings) {
            EntityTable target = table(db, m.targetType);
            String sql = "SELECT x.* FROM " + Sql.quote(target.name) + " AS x INNER JOIN "
                    + Sql.quote(t.joinTable(m)) + " AS j ON x." + Sql.quote(target.requireKey().column)
                    + " = j." + Sql.quote(TableManager.TARGET_KEY) + " WHERE j."
                    + Sql.quote(TableManager.OWNER_KEY) + " = ? ORDER BY j.rowid";
            m.assign(owner, readEntities(db, target, sql, Collections.singletonList(ownerKey)));
        }
    }

    /** Runs a SELECT over {@code t}'s table and builds entities (with their links when cascading). */
    private <T> ArrayList<T> readRows(SQLiteDatabase db, EntityTable t, String sql, List<Object> args) {
        ArrayList<T> rows = readEntities(db, t, sql, args);
        if (cascade && !t.mappings.isEmpty()) {
            for (T row : rows) {
                loadMappings(db, t, row);
            }
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> readEntities(SQLiteDatabase db, EntityTable t, String sql, List<Object> args) {
        ArrayList<T> rows = new ArrayList<>();
        Cursor c = Sql.query(db, config.debugged, sql, args);
        try {
            Map<String, Integer> indexByName = new HashMap<>();
            String[] names = c.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                indexByName.put(names[i].toLowerCase(Locale.US), i);
            }
            while (c.moveToNext()) {
                Object entity = t.newInstance();
                for (EntityTable.Property p : t.columns) {
                    Integer index = indexByName.get(p.column.toLowerCase(Locale.US));
                    if (index != null) {
                        p.read(entity, c, index);
                    }
                }
                rows.add((T) entity);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    private List<Object> readFirstColumn(SQLiteDatabase db, String sql, List<Object> args) {
        List<Object> values = new ArrayList<>();
        Cursor c = Sql.query(db, config.debugged, sql, args);
        try {
            while (c.moveToNext()) {
                switch (c.getType(0)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        values.add(c.getLong(0));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        values.add(c.getDouble(0));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        values.add(null);
                        break;
                    default:
                        values.add(c.getString(0));
                        break;
                }
            }
        } finally {
            c.close();
        }
        return values;
    }

    private static final class Helper extends SQLiteOpenHelper {
        private final DataBaseConfig config;

        Helper(DataBaseConfig config) {
            super(config.context, config.dbName, null, Math.max(1, config.dbVersion));
            this.config = config;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // tables are created on first use of each entity class
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (config.onUpdateListener != null) {
                config.onUpdateListener.onUpdate(db, oldVersion, newVersion);
            }
        }
    }
}
