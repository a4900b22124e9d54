package net.seldalio.scanner;

import android.preference.Preference;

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
            DocumentDatabaseHelper.exportDatabase(activity, ScanPaths.getRootDir() + "backup.db");
            b.a.a.a.a.a_2 notice = b.a.a.a.a.a_2.a(activity, R.string.backup_successful, b.a.a.a.a.e.b);
            b.a.a.a.a.d.a().a(notice);
        } catch (IOException e) {
            b.a.a.a.a.a_2 errorBanner = b.a.a.a.a.a_2.a(activity, R.string.backup_unsuccessful, b.a.a.a.a.e.a);
            b.a.a.a.a.d.a().a(errorBanner);
        }

        return true;
    }

}
