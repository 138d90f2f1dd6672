/*
 * Checked exception type with no message, fields or methods of its own.
 */
package com.landetor.sdk;

public class NoProductDetailsException extends Exception {
}
