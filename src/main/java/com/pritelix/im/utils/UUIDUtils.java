/*
 * Produces random identifiers: a random UUID with its dashes removed, leaving 32 hex characters.
 */
package com.pritelix.im.utils;

import java.util.UUID;

/** Random unique ids for local message rows and message keys. */
public class UUIDUtils {

    /** A random UUID as 32 lower-case hex digits without dashes. */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
