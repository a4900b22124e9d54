/*
 * Callbacks a shutter control uses to report a shot and a change in its pressed state.
 */
package net.seldalio.scanner.capture;

public interface ShutterCallback {
	public abstract void onShutter();

	public abstract void onFocusChanged(boolean pressed);
}
