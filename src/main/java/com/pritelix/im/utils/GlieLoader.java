/*
 * Declares an empty class that has no fields or methods.
 */
package com.pritelix.im.utils;

public class GlieLoader {
}
