/*
 * Toggles the displayed corners between the detected corners and scanState's crop corners. If the
 * current corners equal the detected ones, a Quadrilateral is built from the crop corners;
 * otherwise one is built from the detected corners. The same new instance goes to both the view
 * and scanState, and then the view is redrawn.
 */
package net.seldalio.scanner.ui.fragments;

import android.view.View;

import net.seldalio.scanner.types.Quadrilateral;

final class CornerToggleClickListener implements View.OnClickListener {

    final CornerProcessingFragment fragment;

    CornerToggleClickListener(CornerProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Quadrilateral quad;
        if (fragment.scanState.getCorners().equals(fragment.detectedCorners)) {
            quad = new Quadrilateral(fragment.scanState.getCropCorners());
        } else {
            quad = new Quadrilateral(fragment.detectedCorners);
        }
        fragment.cornersView.setQuad(quad);
        fragment.scanState.setCorners(quad);
        fragment.cornersView.invalidate();
    }
}
