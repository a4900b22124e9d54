/*
 * Checks a newly chosen scan-quality value with the document store's isAvailable. An unavailable
 * value is refused and SettingsUpgradeActivity is opened with the scan-quality message id, while
 * an available value is accepted.
 */
package net.seldalio.scanner;

import android.content.Intent;
import android.preference.Preference;

import net.seldalio.scannerfree.R;

final class ScanQualityUpgradeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    ScanQualityUpgradeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean ret = true;

        // The cast expects the preference to hand over a String; any other type throws
        // ClassCastException.
        String scanQualityValue = (String) newValue;

        ScannerApplication scannerApplication = (ScannerApplication) activity.getApplication();

        if (!scannerApplication.getDocumentStore().isAvailable(scanQualityValue)) {
            // Returning false keeps the previously stored quality.
            ret = false;
            Intent intent = new Intent(activity, SettingsUpgradeActivity.class);
            intent.putExtra("extra_message_id", R.string.preference_scan_quality_upgrade);
            activity.startActivity(intent);
        }
        return ret;
    }
}
