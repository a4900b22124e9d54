/*
 * Makes the MagnifierView visible when an animation starts, so it shows from the first frame;
 * ending or repeating leaves visibility unchanged.
 */
package net.seldalio.scanner.ui.widget;

import android.view.View;
import android.view.animation.Animation;

final class MagnifierAnimationListener implements Animation.AnimationListener {
    final MagnifierView view;

    MagnifierAnimationListener(MagnifierView v) {
        view = v;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }
}
