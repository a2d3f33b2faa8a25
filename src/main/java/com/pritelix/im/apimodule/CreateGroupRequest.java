/*
 * Declares an empty request type with no fields or methods.
 */
package com.pritelix.im.apimodule;

public class CreateGroupRequest {
}
