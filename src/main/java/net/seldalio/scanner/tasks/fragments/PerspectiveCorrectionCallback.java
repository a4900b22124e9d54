/*
 * Connects a perspective task's lifecycle to its PerspectiveCorrectionFragment. onStart sets the
 * fragment's running flag and posts a show-dialog runnable to its handler. onResult posts the
 * dismiss runnable, clears the flag, counts a non-null result as saved, posts a PerspectiveResult
 * on the event bus and then calls notifyTaskFinished; the result must be a Bitmap or null because
 * of the cast. Progress updates are ignored.
 */
package net.seldalio.scanner.tasks.fragments;

import android.graphics.Bitmap;

import net.seldalio.scanner.util.TaskListener;

/**
 * This callback handles the progress dialog for the perspective task.
 *
 * @see net.seldalio.scanner.tasks.fragments.PerspectiveCorrectionFragment
 */
final class PerspectiveCorrectionCallback implements TaskListener {
	final PerspectiveCorrectionFragment fragment;

	PerspectiveCorrectionCallback( PerspectiveCorrectionFragment fragment ) {
		this.fragment = fragment;
	}

	@Override
	public final void onProgress( final Object[] progress ) { }

	@Override
	public final void onResult( final Object result ) {
		final Bitmap b = (Bitmap) result;
		fragment.handler.post(new DismissPerspectiveDialogRunnable(this));

		fragment.isRunning = false;
		fragment.saved = b != null;
		fragment.eventBus.post(new PerspectiveResult(fragment, fragment.saved));
		fragment.notifyTaskFinished();
	}

	@Override
	public final void onStart() {
		fragment.isRunning = true;
		fragment.handler.post(new ShowPerspectiveDialogRunnable(this));
	}

}
