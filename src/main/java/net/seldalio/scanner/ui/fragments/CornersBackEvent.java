/*
 * Event posted by CornerBackClickListener, carrying the fragment whose back button was pressed.
 */
package net.seldalio.scanner.ui.fragments;

public final class CornersBackEvent {

    final CornerProcessingFragment fragment;

    public CornersBackEvent(CornerProcessingFragment fragment) {
        this.fragment = fragment;
    }
}
