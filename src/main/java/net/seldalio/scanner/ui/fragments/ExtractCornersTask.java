package net.seldalio.scanner.ui.fragments;

public final class ExtractCornersTask {

    final CornerProcessingFragment fragment;

    public ExtractCornersTask(CornerProcessingFragment fragment) {
        this.fragment = fragment;
    }
}
