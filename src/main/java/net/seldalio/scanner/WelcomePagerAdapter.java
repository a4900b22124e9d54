package net.seldalio.scanner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import net.seldalio.scanner.util.LayoutUtils;
import net.seldalio.scanner.ui.fragments.welcome.WelcomeFragmentEmpty;
import net.seldalio.scanner.ui.fragments.welcome.WelcomeFragmentGenericStaticLayout;
import net.seldalio.scanner.ui.fragments.welcome.WelcomeFragmentGenericTextImage;
import net.seldalio.scannerfree.R;

/**
 * A pager adapter for welcome pages. Each page has its own fragment and contains information about a certain feature or functionality.
 */
final class WelcomePagerAdapter extends FragmentPagerAdapter {
	/**
	 * The collection of fragments that are managed by the fragment pager adapter.
	 */
	private final ArrayList<Fragment> fragments = new ArrayList<>();
	
	/**
	 * The <code>WelcomeActivity</code> that the fragment adapter belongs to.
	 */
	final WelcomeActivity activity;
	
	/**
	 * Creates a new instance of <code>WelcomePagerAdapter</code>.
	 * 
	 * @param activity The <code>WelcomeActivity</code> that serves as a parent for this adapter.
	 * @param fm The <code>FragmentManager</code> to use.
	 */
	public WelcomePagerAdapter(WelcomeActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		
		// All fragments are created once here, and getItem returns these same instances.
		fragments.add(new WelcomeFragmentGenericStaticLayout(R.layout.fragment_welcome_introduction));
		fragments.add(new WelcomeFragmentGenericTextImage(R.string.welcome_snap_documents, R.drawable.welcome_image_add));
		fragments.add(new WelcomeFragmentGenericTextImage(R.string.welcome_corner_detection, R.drawable.welcome_image_corners));
		fragments.add(new WelcomeFragmentGenericTextImage(R.string.welcome_corner_filters, R.drawable.welcome_image_filters));
		// Swipe actions are not displayed on two-pane layout.
		if(!LayoutUtils.isTwoPane(activity)) {
			fragments.add(new WelcomeFragmentGenericTextImage(R.string.welcome_swipeactions, R.drawable.welcome_image_swipeactions));
		}
		fragments.add(new WelcomeFragmentGenericTextImage(R.string.welcome_export, R.drawable.welcome_image_export));
		fragments.add(new WelcomeFragmentGenericStaticLayout(R.layout.fragment_welcome_enjoy));
		// This must stay last: selecting the last page makes WelcomePageChangeListener close the
		// welcome screen, so this blank page works as a swipe target.
		fragments.add(new WelcomeFragmentEmpty());
	}
	
	@Override
	public final int getCount() {
		return fragments.size();
	}
	
	@Override
	public final Fragment getItem(int position) {
		return fragments.get(position);
	}
}
