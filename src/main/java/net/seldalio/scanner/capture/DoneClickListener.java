/*
 * Sends the captured image paths, and the document id when one was given, to
 * PostProcessingActivity and closes the camera screen.
 */
package net.seldalio.scanner.capture;

import android.content.Intent;
import android.view.View;

import net.seldalio.scanner.PostProcessingActivity;

final class DoneClickListener implements View.OnClickListener {
	final CameraActivity activity;

	DoneClickListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity, PostProcessingActivity.class);

		String[] imageArray;
		if (activity.imagePaths.size() > 0) {
			imageArray = new String[activity.imagePaths.size()];
			activity.imagePaths.toArray(imageArray);
		}
		else {
			// With no captures, the bare camera path prefix is passed as the single entry.
			imageArray = new String[] { CameraActivity.imagePathPrefix };
		}
		intent.putExtra("extra_uri_image", imageArray);

		if (activity.documentId != null)
			intent.putExtra("extra_document_id", activity.documentId);

		activity.startActivity(intent);
		activity.finish();
	}
}
