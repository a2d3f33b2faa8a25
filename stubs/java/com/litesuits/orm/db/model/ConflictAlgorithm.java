/*
 * Stand-in for the LiteOrm library (com.litesuits.orm), written from this app's calls.
 * It is not the original library source.
 */
package com.litesuits.orm.db.model;

/** SQLite conflict clause used by insert/update statements. */
public enum ConflictAlgorithm {
    None(""),
    Fail(" OR FAIL"),
    Ignore(" OR IGNORE"),
    Replace(" OR REPLACE");

    private final String sql;

    ConflictAlgorithm(String sql) {
        this.sql = sql;
    }

    /** The text that follows INSERT / UPDATE, e.g. " OR FAIL" (empty for None). */
    public String getSql() {
        return sql;
    }
}
