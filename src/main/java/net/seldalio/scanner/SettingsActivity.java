/*
 * Inflates the preference screen and wires its listeners. The scan-quality and advanced-controls
 * entries get upgrade listeners, four list preferences show their current entry as summary and
 * keep it updated, and backup and restore get click listeners. One SyncPreference per scheduler
 * adapter is appended to the sync category and kept in a list so onResume can refresh each
 * summary.
 */
package net.seldalio.scanner;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import java.util.ArrayList;
import java.util.List;

import net.seldalio.scanner.sync.SyncAdapter;
import net.seldalio.scanner.sync.SyncScheduler;
import net.seldalio.scannerfree.R;

/**
 * The settings screen: scan and export preferences, backup and restore, and one entry per sync service.
 */
public class SettingsActivity extends SherlockPreferenceActivity {
    private final List<SyncPreference> syncPreferences = new ArrayList<SyncPreference>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ScannerApplication) getApplication()).inject(this);

        addPreferencesFromResource(R.xml.preferences);

        findPreference("preferences_scan_quality").setOnPreferenceChangeListener(new ScanQualityUpgradeListener(this));
        findPreference("preferences_adv_controls").setOnPreferenceChangeListener(new AdvancedFiltersUpgradeListener(this));

        // A single listener instance is shared by all four list preferences.
        ListPreferenceSummaryListener summaryListener = new ListPreferenceSummaryListener(this);
        for (String key : new String[] { "preferences_export_quality", "preferences_page_size",
                "preferences_page_layout", "preferences_enhancement_default" }) {
            ListPreference preference = (ListPreference) findPreference(key);
            // Sets the summary from the stored value once, because the listener only covers later
            // changes.
            preference.setSummary(preference.getEntry());
            preference.setOnPreferenceChangeListener(summaryListener);
        }

        findPreference("preferences_backup").setOnPreferenceClickListener(new BackupPreferenceClickListener(this));
        findPreference("preferences_restore").setOnPreferenceClickListener(new RestorePreferenceClickListener(this));

        PreferenceCategory syncCategory = (PreferenceCategory) findPreference("preferences_sync");
        // The sync entries follow the scheduler's adapter list, so an added adapter appears here
        // without changes to this screen.
        for (SyncAdapter adapter : SyncScheduler.getInstance(this).getAdapters()) {
            SyncPreference preference = new SyncPreference(this, this, adapter);
            preference.setOnPreferenceClickListener(new PreferenceClickHandler(this));
            syncCategory.addPreference(preference);
            // Kept so onResume can reach every sync entry without searching the category.
            syncPreferences.add(preference);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // the link state may have changed on the service's configuration screen
        for (SyncPreference preference : syncPreferences) {
            preference.refreshSummary();
        }
    }
}
