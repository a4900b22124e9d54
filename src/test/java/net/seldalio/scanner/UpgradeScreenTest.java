/*
 * Tests of SettingsUpgradeActivity, which shows the message passed as extra_message_id in a dialog
 * fragment tagged upgrade_dialog. Upgrade must start a VIEW intent to the market_url string and
 * finish the activity, while Not now must finish it with nothing started. A further test checks
 * the free edition's provider authority and which values the application's Filter2 store reports
 * as available. The static touch, start and dialog helpers are shared with AboutRateDialogTest.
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
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.seldalio.scanner.filter.Filter2;
import net.seldalio.scanner.model.DocumentAuthority;
import net.seldalio.scannerfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeScreenTest {

    /**
     * Sends a single ACTION_UP at (0,0) with no DOWN before it, then runs the main looper so the
     * dismissal or activity start the tap posts takes effect.
     */
    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SettingsUpgradeActivity start() {
        // The dialog is expected to show exactly this string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsUpgradeActivity.class)
                .putExtra("extra_message_id", R.string.sync_service_upgrade);
        return Robolectric.buildActivity(SettingsUpgradeActivity.class, intent).setup().get();
    }

    static Dialog dialog(SettingsUpgradeActivity activity) {
        // The dialog belongs to the fragment tagged upgrade_dialog; the cast fails if that tag
        // names some other fragment type.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("upgrade_dialog")).getDialog();
    }

    @Test
    public void showsItsMessageAndUpgradeSendsTheMarketLink() {
        SettingsUpgradeActivity activity = start();
        Dialog dialog = dialog(activity);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.sync_service_upgrade),
                ((TextView) dialog.findViewById(R.id.upgrade_error)).getText().toString());
        touch(dialog.findViewById(R.id.upgradeButton));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(activity.getString(R.string.market_url), sent.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notNowClosesTheScreen() {
        SettingsUpgradeActivity activity = start();
        touch(dialog(activity).findViewById(R.id.upgradeNotNow));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void freeEditionStoreRefusesHighQualityAndOffersOnlyDropbox() {
        // The authority is checked first, so the store checks below are known to run under the
        // free edition.
        assertEquals("net.seldalio.scannerfree.documents", DocumentAuthority.authority);
        Filter2 store = ((ScannerApplication) RuntimeEnvironment.getApplication()).getDocumentStore();
        // By quality string, low and medium are available and high is not.
        assertTrue(store.isAvailable("low"));
        assertTrue(store.isAvailable("medium"));
        assertFalse(store.isAvailable("high"));
        // By number, only 1 is available; 0 and 2 are refused.
        assertTrue(store.isAvailable(1));
        assertFalse(store.isAvailable(0));
        assertFalse(store.isAvailable(2));
    }
}
