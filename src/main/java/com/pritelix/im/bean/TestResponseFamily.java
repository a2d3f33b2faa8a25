/*
 * Declares an empty class with no fields or methods.
 */
package com.pritelix.im.bean;

public class TestResponseFamily {
}
