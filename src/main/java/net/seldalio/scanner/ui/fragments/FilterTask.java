/*
 * Applies the fragment's edit state to a source bitmap off the UI thread and puts the result into
 * the preview. onPreExecute marks the fragment as processing and the activity as busy;
 * doInBackground builds the adjusted and rotated bitmap; onPostExecute clears the processing flag
 * and swaps the new bitmap in place of the old preview. The fragment's processing flag and
 * previewBitmap are changed only in the pre and post callbacks.
 */
package net.seldalio.scanner.ui.fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import net.seldalio.scanner.util.BitmapUtils;
import net.seldalio.scanner.imagecore.NativeImageCore;
import net.seldalio.scanner.ui.ScannerBaseActivity;

final class FilterTask extends AsyncTask {
    final FilterProcessingFragment fragment;

    FilterTask(FilterProcessingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only the first bitmap is used. A null or recycled source returns null, and so does an
     * IllegalStateException during processing; onPostExecute treats either as no result.
     */
    private Bitmap createFilteredBitmap(Bitmap... bitmaps) {
        Bitmap source = bitmaps[0];
        if (source == null || source.isRecycled()) return null;

        System.gc();
        try {
            source.copy(Bitmap.Config.ARGB_8888, true);
            NativeImageCore.getInstance();
            // Brightness and contrast are applied first, then the rotation from the edit state.
            return BitmapUtils.createBitmap(
                    NativeImageCore.adjustBrightnessContrast(source,
                            fragment.editState),
                    fragment.editState.getRotationDegrees(), Bitmap.Config.ARGB_8888);
        } catch (IllegalStateException ignored) {}
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params must actually be a Bitmap array, because the array is cast directly.
        return createFilteredBitmap((Bitmap[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        Bitmap bmp = (Bitmap) o;
        fragment.processing = false;
        if (bmp != null) {
            // The previous preview is recycled before the new one is stored, so only one processed
            // bitmap is held at a time.
            if (fragment.previewBitmap != null && !fragment.previewBitmap
                    .isRecycled()) {
                fragment.previewBitmap.recycle();
            }

            ScannerBaseActivity activity = (ScannerBaseActivity) fragment
                    .getActivity();
            // Once the fragment has lost its activity, the new bitmap has nowhere to be shown, so
            // it is recycled.
            if (activity == null) {
                bmp.recycle();
            } else {
                fragment.previewBitmap = bmp;
                fragment.correctedImage.setImageBitmap(fragment
                        .previewBitmap);
                fragment.correctedImage.invalidate();
                activity.setBusy(false);
            }
        } else if (fragment.getActivity() != null) {
            ((ScannerBaseActivity) fragment.getActivity()).setBusy(false);
        }
    }

    @Override
    protected void onPreExecute() {
        fragment.processing = true;
        ScannerBaseActivity activity = (ScannerBaseActivity) fragment
                .getActivity();
        if (activity != null)
            activity.setBusy(true);
    }
}
