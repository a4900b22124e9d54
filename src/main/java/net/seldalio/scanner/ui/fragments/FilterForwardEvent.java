/*
 * Event that holds nothing but a final reference to a FilterProcessingFragment.
 */
package net.seldalio.scanner.ui.fragments;

public final class FilterForwardEvent {
    final FilterProcessingFragment fragment;

    public FilterForwardEvent(FilterProcessingFragment fragment) {
        this.fragment = fragment;
    }
}
