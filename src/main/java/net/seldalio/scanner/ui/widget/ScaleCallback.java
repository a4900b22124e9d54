/*
 * Marker interface declaring no methods for implementers to provide.
 */
package net.seldalio.scanner.ui.widget;

public interface ScaleCallback {
}
