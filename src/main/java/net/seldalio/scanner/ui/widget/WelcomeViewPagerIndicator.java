/*
 * Row of small dots, one per page, whose backgrounds mark the current page and cross-fade while
 * the pager scrolls. setPageCount must run first: it builds the dots and a shared two-layer
 * drawable, which selectPage and onPageScrolled then restyle.
 */
package net.seldalio.scanner.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import net.seldalio.scannerfree.R;

public class WelcomeViewPagerIndicator extends LinearLayout {

    private LayerDrawable indicatorDrawable;

    public WelcomeViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WelcomeViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setPageCount(int count) {
        removeAllViews();
        Drawable[] indicatorDrawables = new Drawable[]{
                getResources().getDrawable(R.drawable.indicator_active),
                getResources().getDrawable(R.drawable.indicator_default)};
        // Layer 0 is indicator_active and layer 1 indicator_default; this one instance is shared
        // and set on a single dot at a time.
        indicatorDrawable = new LayerDrawable(indicatorDrawables);
        for (int i = 0; i < count; i++) {
            Resources r = getContext().getResources();
            // Dips are converted for the screen density; at density 2.0 each dot is 32 px square
            // with 8 px margins on each side.
            final int px = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());
            int margin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
            View view = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
            params.leftMargin = margin;
            params.rightMargin = margin;
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.indicator_default);
            addView(view);
        }
        requestLayout();
    }

    public final void selectPage(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // Dots after index get indicator_active, and those at or before it get
            // indicator_default. Example: index 1 of 4 leaves dots 0 and 1 default and makes 2 and
            // 3 active.
            getChildAt(i).setBackgroundResource(i > index ?
                    R.drawable.indicator_active : R.drawable.indicator_default);
        }
    }

    public final void onPageScrolled(int index, float proportion) {
        // Skipped on the last page, which has no following dot to blend into.
        if (index + 1 < getChildCount()) {
            // Example: proportion 0.25 gives a = 63, so layer 0 gets alpha 192 and layer 1 gets
            // 63.
            int a = (int) (proportion * 255f);
            indicatorDrawable.getDrawable(0).setAlpha(255 - a);
            indicatorDrawable.getDrawable(1).setAlpha(a);
            // The dot at index is reset and the one at index + 2, if any, set active, while index
            // + 1 shows the blend.
            getChildAt(index).setBackgroundResource(R.drawable.indicator_default);
            if (index + 2 < getChildCount()) {
                getChildAt(index + 2).setBackgroundResource(R.drawable.indicator_active);
            }
            getChildAt(index + 1).setBackgroundDrawable(indicatorDrawable);
        }
    }
}
