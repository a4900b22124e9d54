/*
 * Wraps a pressed or released state, fixed at construction, so that ShutterButton.notifyPressed
 * can be handed off and run later as a Runnable.
 */
package net.seldalio.scanner.capture;

final class ShutterPressRunnable implements Runnable {
    final ShutterButton button;
    final boolean pressed;

    ShutterPressRunnable(ShutterButton button, boolean pressed) {
        this.button = button;
        this.pressed = pressed;
    }

    public final void run() {
        button.notifyPressed(pressed);
    }
}
