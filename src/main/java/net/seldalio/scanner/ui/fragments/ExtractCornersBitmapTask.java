package net.seldalio.scanner.ui.fragments;

import android.graphics.Bitmap;

public final class ExtractCornersBitmapTask {

    public final Bitmap bitmap;

    final CornerProcessingFragment fragment;

    public ExtractCornersBitmapTask(CornerProcessingFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }
}
