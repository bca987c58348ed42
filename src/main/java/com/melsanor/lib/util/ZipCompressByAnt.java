/*
 * Declares an empty public class with no members of its own.
 */
package com.melsanor.lib.util;

public class ZipCompressByAnt {
}
