/*
 * Declares an empty manager class with no fields or methods.
 */
package com.pritelix.im.manager;

public class FamilyLoginManager {
}
