/*
 * Stand-in for the LiteOrm library (com.litesuits.orm), written from this app's calls.
 * It is not the original library source.
 */
package com.litesuits.orm.db.model;

/** Column names and the new values to write into them (same order, same length). */
public class ColumnsValue {
    private final String[] columns;
    private final Object[] values;

    public ColumnsValue(String[] columns, Object[] values) {
        if (columns == null || values == null || columns.length != values.length) {
            throw new IllegalArgumentException("columns and values must be non-null and of equal length");
        }
        this.columns = columns.clone();
        this.values = values.clone();
    }

    public String[] getColumns() {
        return columns.clone();
    }

    public Object[] getValues() {
        return values.clone();
    }
}
