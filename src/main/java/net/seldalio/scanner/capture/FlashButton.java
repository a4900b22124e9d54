/*
 * Image button that cycles flash modes 0 off, 1 on, 2 auto, showing the matching icon and
 * reporting each change to its listener. Clicks skip indices missing from the supported list,
 * which needs to be set before clicks arrive.
 */
package net.seldalio.scanner.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import net.seldalio.scannerfree.R;

public class FlashButton extends ImageView implements View.OnClickListener {
	private static final int[] flashIcons = {
			R.drawable.btn_ic_camera_flash_off,
			R.drawable.btn_ic_camera_flash_on,
			R.drawable.btn_ic_camera_flash_auto,
	};

	private FlashModeListener flashListener;
	/**
	 * Starts at auto so the initial icon is the auto one.
	 */
	private int              mode = 2;
	private ArrayList<Integer> supportedModes;

	public FlashButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlashButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOnClickListener(this);
		setImageResource(flashIcons[mode]);
	}

	public final void setMode(int newModeIndex) {
		this.mode = newModeIndex;
		setImageResource(flashIcons[this.mode]);
		if (flashListener != null)
			flashListener.onFlashModeChanged(newModeIndex);
	}

	public final void setSupportedModes(ArrayList<Integer> modes) {
		supportedModes = modes;
	}

	public final void setFlashModeListener(FlashModeListener callback) {
		flashListener = callback;
	}

	@Override
	public void onClick(View v) {
		// Example: with supported [1, 0] and mode 1, next is 2, unsupported, so it wraps to 0.
		int next = (mode + 1) % flashIcons.length;
		while (!supportedModes.contains(next))
			next = (next + 1) % flashIcons.length;
		setMode(next);
	}
}
