/*
 * Handles a preference click by asking the SyncScheduler singleton, through the application
 * context, to enqueue every document with 1, the value DropboxSyncAdapter.getId returns; it
 * returns true so the click counts as handled.
 */
package net.seldalio.scanner.sync.impl.dropbox;

import android.preference.Preference;

import net.seldalio.scanner.sync.SyncScheduler;

final class SyncExistingClickListener implements Preference.OnPreferenceClickListener {
  final DropboxSyncAdapterConfigActivity activity;

  SyncExistingClickListener(DropboxSyncAdapterConfigActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    SyncScheduler.getInstance(activity.getApplicationContext()).enqueueAllDocuments(activity.getApplicationContext(),
                                                                                    1);
    return true;
  }
}
