/*
 * Declares an empty utility class with no fields or methods.
 */
package com.melsanor.lib.util;

public class URLUtils {
}
