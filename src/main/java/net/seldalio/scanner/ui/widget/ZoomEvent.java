/*
 * Holds one float zoom value, fixed at construction.
 */
package net.seldalio.scanner.ui.widget;

public final class ZoomEvent {

    public final float value;

    public ZoomEvent(float value) {
        this.value = value;
    }
}
