/*
 * Robolectric tests of the document list's About and Rate dialogs, opened from the options menu.
 * About's text must contain the version string and a year range ending at the current year.
 * Tapping Rate's root layout must start a market VIEW intent and close the dialog, while Not now
 * must close it with nothing started. With activity checking on, so no activity resolves the
 * market intent, Rate and the upgrade screen must still close without a crash. The tests reuse
 * UpgradeScreenTest's touch, start and dialog helpers.
 */
package net.seldalio.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.Calendar;

import net.seldalio.scannerfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutRateDialogTest extends FreshProviderTest {

    /**
     * Clicks the menu item and runs the main looper so the dialog is shown. getLatestDialog gives
     * the most recently created dialog, so a second call returns the newly opened one even after
     * an earlier one was dismissed.
     */
    private static Dialog open(DocumentListActivity activity, int menuItemId) {
        shadowOf(activity).clickMenuItem(menuItemId);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void aboutShowsVersionAndYears() {
        DocumentListActivity activity = Robolectric.buildActivity(DocumentListActivity.class).setup().get();
        String text = ((TextView) open(activity, R.id.menu_about).findViewById(R.id.aboutText)).getText().toString();
        assertTrue(text, text.contains(activity.getString(R.string.app_version)));
        // The expected end year is read from the current date, so the assertion follows the clock
        // rather than a fixed year.
        assertTrue(text, text.contains("2012-" + Calendar.getInstance().get(Calendar.YEAR)));
    }

    @Test
    public void rateSendsTheMarketLinkOrCloses() {
        DocumentListActivity activity = Robolectric.buildActivity(DocumentListActivity.class).setup().get();
        Dialog rate = open(activity, R.id.menu_rate);
        // The tap goes to the layout's root view, not to a button, and that tap alone is expected
        // to start the market intent.
        UpgradeScreenTest.touch(rate.findViewById(R.id.rating_layout_root));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("market://details?id=net.seldalio.scannerfree", sent.getDataString());
        assertFalse(rate.isShowing());

        Dialog again = open(activity, R.id.menu_rate);
        UpgradeScreenTest.touch(again.findViewById(R.id.ratingNotNow));
        assertFalse(again.isShowing());
        // The earlier getNextStartedActivity call already consumed the market intent, so null here
        // means Not now started nothing new.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    // a device with no app store: Rate's and the upgrade screen's market links close their dialogs, with no crash
    @Test
    public void withNoAppStoreTheMarketLinksCloseTheirDialogs() {
        // With checkActivities on, Robolectric throws when an intent resolves to no activity, as
        // on a device with no app store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        DocumentListActivity activity = Robolectric.buildActivity(DocumentListActivity.class).setup().get();
        Dialog rate = open(activity, R.id.menu_rate);
        UpgradeScreenTest.touch(rate.findViewById(R.id.rating_layout_root));
        assertFalse(rate.isShowing());

        SettingsUpgradeActivity upgrade = UpgradeScreenTest.start();
        UpgradeScreenTest.touch(UpgradeScreenTest.dialog(upgrade).findViewById(R.id.upgradeButton));
        // The upgrade screen finishes even though its market link could not be opened.
        assertTrue(upgrade.isFinishing());
    }
}
