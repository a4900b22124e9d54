/*
 * Declares an empty public final class with no fields or methods.
 */
package net.seldalio.scanner;

public final class PlaceholderHolder {
}
