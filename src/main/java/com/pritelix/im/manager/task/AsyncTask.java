/*
 * Declares an empty class with no fields or methods.
 */
package com.pritelix.im.manager.task;

public class AsyncTask {
}
