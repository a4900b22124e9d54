package net.seldalio.scanner;

import android.content.Context;
import android.preference.Preference;

import net.seldalio.scanner.sync.SyncAdapter;
import net.seldalio.scannerfree.R;

/**
 * A preference that represents a sync service.
 */
final class SyncPreference extends Preference {
	/**
	 * The activity that owns this sync preference.
	 */
	final SettingsActivity activity;
	
	/**
	 * The sync configuration that this preference represents.
	 */
	private SyncAdapter syncConfig;
	
	/**
	 * Creates a new instance of <code>SyncPreference</code>.
	 * 
	 * @param activity The activity that owns this preference.
	 * @param context The context to use.
	 * @param syncConfig The sync configuration to use. This represents the sync provider that the preference represents.
	 */
	public SyncPreference(SettingsActivity activity, Context context, SyncAdapter syncConfig) {
		// The title and summary stay unset until refreshSummary() is called.
		super(context);
		this.activity = activity;
		this.syncConfig = syncConfig;
	}
	
	/**
	 * Refreshes the preference title and summary which represent the sync service. The summary depends on whether
	 * the service is enabled or not.
	 */
	public final void refreshSummary() {
		// Call again after the service is enabled or disabled, because the summary text depends on
		// isEnabled().
		this.setTitle(syncConfig.getNameResId());
		this.setSummary((syncConfig.isEnabled())
				? R.string.preferences_sync_tap_change
				: R.string.preferences_sync_tap_configure);
	}
	
	/**
	 * Gets the sync configuration that this preference represents.
	 * 
	 * @return The sync configuration that this preference represents.
	 */
	public final SyncAdapter getSyncConfig() {
		return this.syncConfig;
	}
}
