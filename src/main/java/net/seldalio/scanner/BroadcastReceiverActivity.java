package net.seldalio.scanner;

import net.seldalio.scanner.ui.ScannerBaseActivity;

/**
 * Named in the manifest and in AppModule's injection list; it adds nothing to the base activity.
 */
public class BroadcastReceiverActivity extends ScannerBaseActivity {
}
