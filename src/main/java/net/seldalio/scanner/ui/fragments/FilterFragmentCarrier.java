package net.seldalio.scanner.ui.fragments;

public final class FilterFragmentCarrier {
    final FilterProcessingFragment fragment;

    public FilterFragmentCarrier(FilterProcessingFragment fragment) {
        this.fragment = fragment;
    }
}
