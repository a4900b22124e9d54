package net.seldalio.scanner;

import android.preference.Preference;

import java.io.IOException;

import net.seldalio.scanner.model.DocumentDatabaseHelper;
import net.seldalio.scanner.util.ScanPaths;
import net.seldalio.scannerfree.R;

final class RestorePreferenceClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity activity;

    RestorePreferenceClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            DocumentDatabaseHelper.importDatabase(activity, ScanPaths.getRootDir() + "backup.db");

            b.a.a.a.a.a_2 notice = b.a.a.a.a.a_2.a(activity, R.string.restore_successful, b.a.a.a.a.e.b);
            b.a.a.a.a.d.a().a(notice);

            System.exit(0);
        } catch (IOException e) {
            b.a.a.a.a.a_2 errorBanner = b.a.a.a.a.a_2.a(activity, R.string.restore_unsuccessful, b.a.a.a.a.e.a);
            b.a.a.a.a.d.a().a(errorBanner);
        }

        return true;
    }

}
