/*
 * Declares an empty class with no fields or methods.
 */
package com.evrevio.sdk.utils;

public class XMLUtils {
}
