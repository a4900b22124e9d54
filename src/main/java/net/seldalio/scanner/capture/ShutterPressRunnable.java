package net.seldalio.scanner.capture;

final class ShutterPressRunnable implements Runnable {
    final ShutterButton button;
    final boolean pressed;

    ShutterPressRunnable(ShutterButton shutterbutton, boolean flag) {
        button = shutterbutton;
        pressed = flag;
    }

    public final void run() {
        button.notifyPressed(pressed);
    }
}
