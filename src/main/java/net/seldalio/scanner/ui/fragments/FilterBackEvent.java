/*
 * Event that holds nothing but a final reference to a FilterProcessingFragment.
 */
package net.seldalio.scanner.ui.fragments;

public final class FilterBackEvent {
    final FilterProcessingFragment fragment;

    public FilterBackEvent(FilterProcessingFragment fragment) {
        this.fragment = fragment;
    }
}
