/*
 * Stand-in for the LiteOrm library (com.litesuits.orm), written from this app's calls.
 * It is not the original library source.
 */
package com.litesuits.orm.db.enums;

/** Kind of link declared by {@link com.litesuits.orm.db.annotation.Mapping}. */
public enum Relation {
    ManyToMany
}
