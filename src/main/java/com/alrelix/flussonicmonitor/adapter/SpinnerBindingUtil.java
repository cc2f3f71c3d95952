/*
 * Declares an empty public class with no fields or methods.
 */
package com.alrelix.flussonicmonitor.adapter;

public class SpinnerBindingUtil {
}
