/*
 * Declares an empty class with no fields or methods.
 */
package com.pritelix.im.push.builder;

public class FcmessageBuilder {

}
