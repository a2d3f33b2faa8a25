/*
 * Holds one integer error constant, FILE_INVALID, for shared use.
 */
package com.pritelix.im.utils;

public class FTError {

    public static final int FILE_INVALID = 401;

}
