package net.seldalio.scanner.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShutterButton extends ImageView {
	private ShutterCallback listener;
	private boolean         pressed;

	public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShutterButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A press starts autofocus and a release cancels it, through the listener.
	 */
	void notifyPressed(boolean pressed) {
		if (listener != null)
			listener.onFocusChanged(pressed);
	}

	/**
	 * Updates the shutter callback listener associated with this button.
	 *
	 * @param listener The new ShutterCallback listener
	 */
	public final void setListener(ShutterCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		boolean nowPressed = isPressed();
		// Only changes of the pressed state notify the listener, not every drawable update.
		if (nowPressed != pressed) {
			// The release notification runs from the message queue, after events already queued on
			// the UI thread.
			if (!nowPressed)
				// Post the release notification to the message queue
				post(new ShutterPressRunnable(this, nowPressed));
			else
				// Just notify the listener when the button is being pressed
				notifyPressed(nowPressed);
			pressed = nowPressed;
		}
	}

	@Override
	public boolean performClick() {
		// The shutter fires after the default click handling.
		boolean result = super.performClick();
		if (listener != null)
			listener.onShutter();
		return result;
	}
}
