/*
 * Stand-in for the LiteOrm library (com.litesuits.orm), written from this app's calls.
 * It is not the original library source.
 */
package com.litesuits.orm.db.assit;

import com.litesuits.orm.db.EntityTable;
import com.litesuits.orm.db.Sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A WHERE clause for one entity class. Values are always kept apart as bound arguments; raw
 * clauses from {@link #where}/{@link #and} use "?" placeholders, and IN clauses validate the
 * column name against the class. Clauses are joined left to right with AND unless another
 * connector is given (a clause with nothing before it takes no connector).
 */
public class WhereBuilder {
    private final Class<?> tableClass;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    /** Connector requested ahead of the next clause (see QueryBuilder.whereAppendAnd). */
    private String pendingConnector;

    private WhereBuilder(Class<?> tableClass) {
        if (tableClass == null) {
            throw new IllegalArgumentException("table class is null");
        }
        this.tableClass = tableClass;
    }

    public static WhereBuilder create(Class<?> tableClass) {
        return new WhereBuilder(tableClass);
    }

    /** Adds a raw clause such as "toid = ? AND action = ?" with its values. */
    public WhereBuilder where(String clause, Object... whereArgs) {
        return append(null, raw(clause), whereArgs);
    }

    public WhereBuilder and(String clause, Object... whereArgs) {
        return append("AND", raw(clause), whereArgs);
    }

    /** Adds "column IN (?, ...)". */
    public WhereBuilder in(String column, Object... values) {
        return append(null, inClause(column, values), values);
    }

    public WhereBuilder andIn(String column, Object... values) {
        return append("AND", inClause(column, values), values);
    }

    public WhereBuilder orIn(String column, Object... values) {
        return append("OR", inClause(column, values), values);
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    /** The clause text without the WHERE keyword; empty when no clause was added. */
    public String getWhere() {
        return where.toString();
    }

    public List<Object> getArgs() {
        return Collections.unmodifiableList(args);
    }

    void setPendingConnector(String connector) {
        pendingConnector = connector;
    }

    private WhereBuilder append(String connector, String clause, Object[] clauseArgs) {
        if (where.length() > 0) {
            String c = connector != null ? connector : pendingConnector != null ? pendingConnector : "AND";
            where.append(' ').append(c).append(' ');
        }
        pendingConnector = null;
        where.append(clause);
        if (clauseArgs != null) {
            Collections.addAll(args, clauseArgs);
        }
        return this;
    }

    private static String raw(String clause) {
        if (clause == null || clause.trim().isEmpty()) {
            throw new IllegalArgumentException("empty where clause");
        }
        return "(" + clause + ")";
    }

    private String inClause(String column, Object[] values) {
        String col = Sql.quote(EntityTable.of(tableClass).column(column));
        if (values == null || values.length == 0) {
            return "0"; // an empty IN list matches nothing
        }
        StringBuilder sb = new StringBuilder(col).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            sb.append(i > 0 ? ", ?" : "?");
        }
        return sb.append(')').toString();
    }
}
