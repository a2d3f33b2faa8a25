/*
 * Stand-in for the LiteOrm library (com.litesuits.orm), written from this app's calls.
 * It is not the original library source.
 */
package com.litesuits.orm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Where the database lives and how it is opened. */
public class DataBaseConfig {
    /** Called from SQLiteOpenHelper.onUpgrade when {@link #dbVersion} grows. */
    public interface OnUpdateListener {
        void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    public final Context context;
    /** Database file name (null means an in-memory database). */
    public final String dbName;
    /** Logs every SQL statement (never the bound values) when true. */
    public volatile boolean debugged;
    public int dbVersion = 1;
    public OnUpdateListener onUpdateListener;

    /**
     * Kept as given; LiteOrm stores the application context, defaulting an empty name to
     * liteorm.db.
     */
    public DataBaseConfig(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }
}
