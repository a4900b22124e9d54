/*
 * Handles the disconnect preference by unlinking the activity's Dropbox session, then storing null
 * for the token key and secret so isLinked turns false, then closing the configuration activity.
 */
package net.seldalio.scanner.sync.impl.dropbox;

import android.preference.Preference;

import com.dropbox.client2.android.AndroidAuthSession;

final class UnlinkClickListener implements Preference.OnPreferenceClickListener {
  final DropboxSyncAdapterConfigActivity activity;

  UnlinkClickListener(DropboxSyncAdapterConfigActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    AndroidAuthSession session = activity.dropboxApi.getSession();
    session.unlink();
    activity.saveCredentials(null, null);
    activity.finish();
    return true;
  }
}
