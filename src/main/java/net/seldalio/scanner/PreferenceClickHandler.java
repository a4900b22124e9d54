package net.seldalio.scanner;

import android.content.Intent;
import android.preference.Preference;

import net.seldalio.scannerfree.R;

/**
 * A click handler for <code>SyncPreference</code> items. If the sync service is available, starts the configure
 * activity for the service, otherwise goes to the settings upgrade activity.
 */
final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
	/**
	 * The activity to launch from.
	 */
	final SettingsActivity activity;
	
	/**
	 * Creates a new instance of <code>PreferenceClickHandler</code>.
	 * 
	 * @param activity The <code>SettingsActivity</code> that owns the <code>Preference</code> which the click handler handles a click for.
	 */
	PreferenceClickHandler(SettingsActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Assumes the handler is only set on SyncPreference items; any other Preference throws
		// ClassCastException here.
		SyncPreference syncPreference = (SyncPreference)preference;
		if(((ScannerApplication)activity.getApplicationContext()).getDocumentStore().isAvailable(syncPreference.getSyncConfig().getId())) {
			activity.startActivity(
					new Intent(activity.getApplicationContext(), syncPreference.getSyncConfig().getConfigActivity())
			);
		}
		else {
			Intent intent = new Intent(activity, SettingsUpgradeActivity.class);
			// The extra carries a string resource id, not the text itself.
			intent.putExtra("extra_message_id", R.string.sync_service_upgrade);
			activity.startActivity(intent);
		}
		// Always reports the click as handled, whichever activity was started.
		return true;
	}
}
