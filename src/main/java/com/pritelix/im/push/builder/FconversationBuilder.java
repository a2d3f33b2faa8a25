/*
 * Declares a class holding only one public constant string, name_is.
 */
package com.pritelix.im.push.builder;

public class FconversationBuilder {
	
	public final static String name_is = "";

}
