/*
 * Gates an on/off preference: switching it on is refused and SettingsUpgradeActivity is opened
 * with a message resource id instead, while switching it off is accepted.
 */
package net.seldalio.scanner;

import android.content.Intent;
import android.preference.Preference;

import net.seldalio.scannerfree.R;

final class AdvancedFiltersUpgradeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    AdvancedFiltersUpgradeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ScannerApplication scannerApplication = (ScannerApplication) activity.getApplication();

        // The new value is compared by its string form, so both a Boolean true and the string
        // "true" count as switching on.
        boolean isTrue = newValue.toString().equals("true");

        if (isTrue) {
            scannerApplication.getDocumentStore();
            Intent intent = new Intent(activity, SettingsUpgradeActivity.class);
            intent.putExtra("extra_message_id", R.string.preference_advanced_filters_ugprade);
            activity.startActivity(intent);

            // Returning false tells the preference framework not to store the new value, so the
            // setting stays off.
            return false;
        } else {
            return true;
        }
    }
}
