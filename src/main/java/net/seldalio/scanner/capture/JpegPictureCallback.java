/*
 * Handles the finished JPEG: plays a flash animation on the snap overlay, unmutes sounds muted
 * before capture, writes the bytes to a numbered file, records its path, updates the counter and
 * done button, and restarts the preview.
 */
package net.seldalio.scanner.capture;

import android.hardware.Camera;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.FileOutputStream;
import java.io.IOException;

import net.seldalio.scanner.ui.fragments.dialogs.OkDialogFragment;
import net.seldalio.scannerfree.R;

final class JpegPictureCallback implements Camera.PictureCallback {
	final CameraActivity activity;

	JpegPictureCallback(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		ValueAnimator anim = ObjectAnimator.ofFloat(activity.snapEffectView, "alpha", new float[] { 0.0f, 0.75f, 0.0f });
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(750L);
		anim.start();

		// Undoes the mute set in takePicture.
		activity.setSoundMuted(false);
		if (data != null) {
			try {
				// The index is the current count, so the first image ends in 0.jpg, the second
				// 1.jpg.
				String imagePath = CameraActivity.imagePathPrefix + activity.imagePaths.size() + ".jpg";
				FileOutputStream fos = new FileOutputStream(imagePath);
				try {
					fos.write(data);
				}
				finally {
					fos.close();
				}

				// Only added after a successful write; on failure an error dialog is shown
				// instead.
				activity.imagePaths.add(imagePath);
				activity.counterText.setText(String.valueOf(activity.imagePaths.size()));
				activity.doneButton.setEnabled(true);
			}
			catch (IOException e) {
				OkDialogFragment.newInstance(R.string.dialog_write_failed_title,
						R.string.dialog_write_failed_description,
						android.R.drawable.ic_dialog_alert)
						.show(activity.getSupportFragmentManager(), "dialog_error_size");
			}
			activity.startPreview();
		}
	}
}
