/*
 * ViewPager whose touch paging can be switched off: while the flag is false it neither intercepts
 * nor handles touch events, so swipes do not change pages. setEnabled only stores the flag and
 * does not call the View version, so the view's own enabled state is left as it was.
 */
package net.seldalio.scanner.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ToggleableViewPager extends ViewPager {

    private boolean enabled = true;

    public ToggleableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enabled ? super.onTouchEvent(ev) : false;
    }
}
