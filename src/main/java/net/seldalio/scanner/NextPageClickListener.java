package net.seldalio.scanner;

import android.view.View;

/**
 * A click listener for next page buttons in the welcome screen.
 */
final class NextPageClickListener implements View.OnClickListener {
	/**
	 * The <code>WelcomeActivity</code> that owns this listener.
	 */
	final WelcomeActivity activity;
	
	/**
	 * Creates a new instance of <code>NextPageClickListener</code>.
	 * @param activity The <code>WelcomeActivity</code> that owns this listener.
	 */
	NextPageClickListener(WelcomeActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Advances one page; on the last page the click does nothing, so the index never passes
	 * getCount() - 1.
	 */
	@Override
	public final void onClick(View view) {
		if(activity.pager.getCurrentItem() + 1 < activity.pager.getAdapter().getCount()) {
			activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
		}
	}
}
