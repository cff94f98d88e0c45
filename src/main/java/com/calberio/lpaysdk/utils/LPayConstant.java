/*
 * An empty class that declares no constants, fields or methods.
 */
package com.calberio.lpaysdk.utils;

public class LPayConstant {
}
