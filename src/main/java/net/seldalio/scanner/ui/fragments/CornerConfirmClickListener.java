package net.seldalio.scanner.ui.fragments;

import android.view.View;

import net.seldalio.scanner.types.Quadrilateral;
import net.seldalio.scannerfree.R;

final class CornerConfirmClickListener implements View.OnClickListener {

    final CornerProcessingFragment fragment;

    CornerConfirmClickListener(CornerProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Quadrilateral quadrilateral = fragment.scanState.getQuadrilateral();
        if (fragment.sourceBitmap == null
                || quadrilateral == null
                || !quadrilateral.isConvex()
                || !quadrilateral.isSimple()) {
            if (fragment.getActivity() != null) {
                b.a.a.a.a.a_2 crouton = b.a.a.a.a.a_2.a(
                        fragment.getActivity(),
                        R.string.error_corners_invalid,
                        b.a.a.a.a.e.a);
                b.a.a.a.a.d.a().a(crouton);
            }
        } else {
            fragment.forwardButton.setEnabled(false);
            fragment.taskRunner.execute(new ExtractCornersBitmapTask(
                    fragment,
                    fragment.sourceBitmap));
        }
    }
}
