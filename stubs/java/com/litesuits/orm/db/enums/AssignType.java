/*
 * Stand-in for the LiteOrm library (com.litesuits.orm), written from this app's calls.
 * It is not the original library source.
 */
package com.litesuits.orm.db.enums;

/** Who assigns the primary key value. */
public enum AssignType {
    /** The app sets the key before saving. */
    BY_MYSELF,
    /** SQLite assigns the key when the field is 0/null; the new id is written back. */
    AUTO_INCREMENT
}
