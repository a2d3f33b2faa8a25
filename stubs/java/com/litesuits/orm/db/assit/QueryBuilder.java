/*
 * Stand-in for the LiteOrm library (com.litesuits.orm), written from this app's calls.
 * It is not the original library source.
 */
package com.litesuits.orm.db.assit;

import com.litesuits.orm.db.EntityTable;
import com.litesuits.orm.db.Sql;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SELECT over one entity class: where clauses (see {@link WhereBuilder}), ORDER BY columns in
 * the order they were appended, and an optional limit.
 */
public class QueryBuilder<T> {
    private static final Pattern LIMIT = Pattern.compile("\\s*(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?");

    private final Class<T> queryClass;
    private final WhereBuilder where;
    private final StringBuilder orderBy = new StringBuilder();
    private Long limitOffset;
    private Long limitCount;

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
        this.where = WhereBuilder.create(queryClass);
    }

    public static <T> QueryBuilder<T> create(Class<T> queryClass) {
        return new QueryBuilder<T>(queryClass);
    }

    /** Adds a raw clause such as "homeid = ?" with its values. */
    public QueryBuilder<T> where(String clause, Object... whereArgs) {
        where.where(clause, whereArgs);
        return this;
    }

    /** Adds "column IN (?, ...)". */
    public QueryBuilder<T> whereIn(String column, Object... values) {
        where.in(column, values);
        return this;
    }

    /**
     * Joins the next clause with AND. It has no effect when no clause follows or none precedes
     * (so a leading or trailing call does not break the SQL).
     */
    public QueryBuilder<T> whereAppendAnd() {
        where.setPendingConnector("AND");
        return this;
    }

    public QueryBuilder<T> appendOrderAscBy(String column) {
        return appendOrder(column, " ASC");
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        return appendOrder(column, " DESC");
    }

    /** "count" or "offset,count", for example "20" or "40,20". */
    public QueryBuilder<T> limit(String limit) {
        Matcher m = limit == null ? null : LIMIT.matcher(limit);
        if (m == null || !m.matches()) {
            throw new IllegalArgumentException("bad limit: \"" + limit + "\" (expected \"count\" or \"offset,count\")");
        }
        if (m.group(2) == null) {
            limitOffset = null;
            limitCount = Long.parseLong(m.group(1));
        } else {
            limitOffset = Long.parseLong(m.group(1));
            limitCount = Long.parseLong(m.group(2));
        }
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    /** Builds the SELECT statement; its bound values are added to {@code argsOut} in order. */
    public String createSql(List<Object> argsOut) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ")
                .append(Sql.quote(EntityTable.of(queryClass).name));
        String w = where.getWhere();
        if (w.length() > 0) {
            sql.append(" WHERE ").append(w);
            argsOut.addAll(where.getArgs());
        }
        if (orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limitCount != null) {
            sql.append(" LIMIT ?");
            argsOut.add(limitCount);
            if (limitOffset != null) {
                sql.append(" OFFSET ?");
                argsOut.add(limitOffset);
            }
        }
        return sql.toString();
    }

    private QueryBuilder<T> appendOrder(String column, String direction) {
        String col = Sql.quote(EntityTable.of(queryClass).column(column));
        orderBy.append(orderBy.length() > 0 ? ", " : "").append(col).append(direction);
        return this;
    }
}
