package net.seldalio.scanner.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Runnable for setting the touch delegate of a given view after it has been laid out and measured, so that touches
 * anywhere within the target view are passed on to the delegate view.
 */
public final class TouchDelegateSetter implements Runnable {

    final View targetView;

    final View delegateView;

    public TouchDelegateSetter(final View targetView, final View delegateView) {
        this.targetView = targetView;
        this.delegateView = delegateView;
    }

    @Override
    public final void run() {
        // The rect is in the target's own coordinates and covers all of it. Before layout, width
        // and height are 0 and no touches get through.
        final Rect rect = new Rect(0, 0, targetView.getWidth(), targetView.getHeight());
        targetView.setTouchDelegate(new TouchDelegate(rect, delegateView));

    }
}
