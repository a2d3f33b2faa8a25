/*
 * Declares an empty class with no fields, methods or behavior of its own.
 */
package com.pritelix.im.app;

public class ConnectedService {
}
