/*
 * When the preference is clicked, copies the document database to backup.db under the scan root
 * directory. It shows a confirming Crouton on success, or an alert Crouton if an IOException is
 * thrown.
 */
package net.seldalio.scanner;

import android.preference.Preference;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;

import net.seldalio.scanner.model.DocumentDatabaseHelper;
import net.seldalio.scanner.util.ScanPaths;
import net.seldalio.scannerfree.R;

final class BackupPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity activity;

    BackupPreferenceClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            // The file name is appended directly to getRootDir(), so that value must already end
            // with a path separator.
            DocumentDatabaseHelper.exportDatabase(activity, ScanPaths.getRootDir() + "backup.db");
            Crouton.makeText(activity, R.string.backup_successful, Style.CONFIRM).show();
        } catch (IOException e) {
            Crouton.makeText(activity, R.string.backup_unsuccessful, Style.ALERT).show();
        }

        // Returns true whether or not the backup worked, marking the click as handled.
        return true;
    }

}
