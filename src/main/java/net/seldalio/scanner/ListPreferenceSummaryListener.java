/*
 * Sets a ListPreference's summary to the display entry of the newly chosen value, then accepts the
 * change.
 */
package net.seldalio.scanner;

import android.preference.ListPreference;
import android.preference.Preference;

final class ListPreferenceSummaryListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    ListPreferenceSummaryListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A value that is not a String leaves this null.
        String preferenceValue = null;
        if (newValue instanceof String) {
            preferenceValue = (String) newValue;
        }

        ListPreference listPreference = (ListPreference) preference;

        // findIndexOfValue returns -1 for a null or unknown value, and indexing the entries with
        // -1 throws, so the new value must be one of the preference's entry values.
        preference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue(preferenceValue)]);

        return true;
    }
}
