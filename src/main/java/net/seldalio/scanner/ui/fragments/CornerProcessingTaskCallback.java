/*
 * Connects the corner-detection task to the UI. onStart posts ShowProcessingDialogTask through the
 * fragment's handler. onResult casts the result to a Quadrilateral, applies it and redraws the
 * corner view. It then enables the buttons and posts DismissProcessingDialogTask. Progress reports
 * are ignored.
 */
package net.seldalio.scanner.ui.fragments;

import net.seldalio.scanner.types.Quadrilateral;
import net.seldalio.scanner.util.TaskListener;

final class CornerProcessingTaskCallback implements TaskListener {

    final CornerProcessingFragment fragment;

    CornerProcessingTaskCallback(CornerProcessingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStart() {
        fragment.handler.post(new ShowProcessingDialogTask(this));
    }

    @Override
    public final void onProgress(Object[] progress) {
    }

    @Override
    public final void onResult(Object result) {
        Quadrilateral quadrilateral = (Quadrilateral) result;
        fragment.setCorners(quadrilateral);
        fragment.cornersView.invalidate();
        fragment.enableButtons();
        fragment.handler.post(new DismissProcessingDialogTask(this));
    }
}
