package net.seldalio.scanner;

import android.support.v4.view.ViewPager;

/**
 * A page change handler for the welcome screen. Forwards scroll and selection changes to the page indicator.
 * When the last page is selected, a <code>PageAdvanceRunnable</code> is posted with a short delay.
 *
 */
final class WelcomePageChangeListener implements ViewPager.OnPageChangeListener
{
	/**
	 * The <code>WelcomeActivity</code> that owns this page change listener.
	 */
	final WelcomeActivity activity;
	
	/**
	 * Creates a new instance of <code>WelcomePageChangeListener</code>.
	 * @param activity The <code>WelcomeActivity</code> that owns this page change listener.
	 */
	WelcomePageChangeListener(WelcomeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) { }
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		activity.pageIndicator.onPageScrolled(position, positionOffset);
	}
	
	/**
	 * The pager position and the indicator are kept in step on every selection.
	 */
	@Override
	public final void onPageSelected(int position) {
		activity.pageIndicator.selectPage(position);
		// Reaching the last page (the empty one in WelcomePagerAdapter) schedules the end of the
		// flow.
		if(position == activity.pager.getAdapter().getCount() - 1) {
			// The page is not checked again when the runnable fires 300 ms later.
			activity.uiHandler.postDelayed(new PageAdvanceRunnable(this), 300L);
		}
	}
}
