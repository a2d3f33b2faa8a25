/*
 * Declares an empty utility class with no fields or methods.
 */
package cn.pritelix.factorservice;

public class NetUtils {
}
