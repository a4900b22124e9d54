package net.seldalio.scanner;

import android.os.Bundle;

import net.seldalio.scanner.ui.ScannerBaseActivity;
import net.seldalio.scanner.ui.fragments.dialogs.UpgradeDialogFragment;

/**
 * The upgrade prompt started from Settings with the int extra <code>extra_message_id</code>: shows that message with
 * the upgrade link; dismissing the dialog finishes the activity.
 */
public class SettingsUpgradeActivity extends ScannerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            int messageId = getIntent().getIntExtra("extra_message_id", 0);
            UpgradeDialogFragment.newInstanceFinishing(messageId).show(getSupportFragmentManager(), "upgrade_dialog");
        }
    }
}
