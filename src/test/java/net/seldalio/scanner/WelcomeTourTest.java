/*
 * Tests WelcomeActivity's tour. On a first start the activity records welcome_executed in
 * welcome_prefs, logs a firstrun page view and starts nothing while the tour is shown. After the
 * last page it starts DocumentListActivity. A later start finishes at once and goes straight to
 * the list. When opened with user_triggered after the tour was already seen, it shows the tour
 * again and finishes without starting another screen. walkTour drives both paths.
 */
package net.seldalio.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.time.Duration;

import net.seldalio.scannerfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTourTest extends FreshProviderTest {

    // pages through the tour with Next, checking the indicator follows; the last page moves on by itself
    private static void walkTour(WelcomeActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        ViewGroup indicator = (ViewGroup) activity.findViewById(R.id.viewpagerindicator);
        // The tour needs more than two pages and exactly one indicator child per page.
        int count = pager.getAdapter().getCount();
        assertTrue(count > 2);
        assertEquals(count, indicator.getChildCount());
        // The pager opens on page 0, so the loop starts at 1; each Next click must advance exactly
        // one page.
        for (int page = 1; page < count; page++) {
            activity.findViewById(R.id.button_next).performClick();
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < count; i++) {
                // Dots after the current page are expected to use indicator_active, and the
                // current and earlier dots indicator_default. Example: with 4 pages on page 1,
                // dots 2 and 3 use active and dots 0 and 1 use default.
                int expected = i > page ? R.drawable.indicator_active : R.drawable.indicator_default;
                // getCreatedFromResId gives the drawable resource the dot's background was created
                // from.
                assertEquals(expected, shadowOf(indicator.getChildAt(i).getBackground()).getCreatedFromResId());
            }
        }
        // Reaching the last page does not finish the activity at once; it must finish within 300
        // ms of looper time.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
    }

    private static String startedClass(WelcomeActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsTourRecordsItAndEndsOnDocumentList() {
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(first.getSharedPreferences("welcome_prefs", Context.MODE_PRIVATE).getBoolean("welcome_executed", false));
        // The first run is logged as a page view under the free package's path.
        assertTrue(GoogleAnalyticsTracker.getInstance().pageViews.contains("/net.seldalio.scannerfree/firstrun"));
        // Nothing is started while the tour is on screen.
        assertNull(shadowOf(first).peekNextStartedActivity());
        walkTour(first);
        assertEquals(DocumentListActivity.class.getName(), startedClass(first));

        // welcome_executed is now set, so this start skips the tour.
        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(later.isFinishing());
        assertEquals(DocumentListActivity.class.getName(), startedClass(later));
    }

    @Test
    public void tourOpenedByUserShowsAgainAndReturns() {
        // commit writes the flag synchronously, so it is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("welcome_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("welcome_executed", true).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("user_triggered", true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        walkTour(activity);
        // A user-opened tour returns to whatever opened it, so no DocumentListActivity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
