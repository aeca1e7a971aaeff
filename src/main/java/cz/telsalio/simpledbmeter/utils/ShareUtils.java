/*
 * Declares a public class that has no fields or methods.
 */
package cz.telsalio.simpledbmeter.utils;

public class ShareUtils {
}
