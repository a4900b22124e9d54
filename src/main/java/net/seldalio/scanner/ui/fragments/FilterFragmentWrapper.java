package net.seldalio.scanner.ui.fragments;

public final class FilterFragmentWrapper {
    final FilterProcessingFragment fragment;

    public FilterFragmentWrapper(FilterProcessingFragment fragment) {
        this.fragment = fragment;
    }
}
