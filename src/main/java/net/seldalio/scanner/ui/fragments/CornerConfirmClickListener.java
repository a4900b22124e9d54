/*
 * Validates the corners held in scanState before letting the user move on. A missing bitmap,
 * missing corners, or a quadrilateral that is not convex or not simple shows an alert crouton,
 * provided the fragment is attached. In that case the forward button stays enabled so the user can
 * adjust the corners and retry.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import net.seldalio.scanner.types.Quadrilateral;
import net.seldalio.scannerfree.R;

final class CornerConfirmClickListener implements View.OnClickListener {

    final CornerProcessingFragment fragment;

    CornerConfirmClickListener(CornerProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Quadrilateral quadrilateral = fragment.scanState.getCorners();
        if (fragment.sourceBitmap == null
                || quadrilateral == null
                || !quadrilateral.isConvex()
                || !quadrilateral.isSimple()) {
            if (fragment.getActivity() != null) {
                Crouton.makeText(
                        fragment.getActivity(),
                        R.string.error_corners_invalid,
                        Style.ALERT).show();
            }
        } else {
            // The forward button is disabled before posting, so a second tap cannot post a second
            // CornersConfirmedEvent.
            fragment.forwardButton.setEnabled(false);
            fragment.eventBus.post(new CornersConfirmedEvent(
                    fragment,
                    fragment.sourceBitmap));
        }
    }
}
