/*
 * Declares an empty public widget class with no members.
 */
package com.pritelix.im.widget;

public class CustomeView {
}
