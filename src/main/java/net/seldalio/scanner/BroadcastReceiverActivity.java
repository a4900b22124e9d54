package net.seldalio.scanner;

import net.seldalio.scanner.ui.ScannerBaseActivity;

/**
 * Named in AppModule's injection list; the first commit shows nothing of what it does, so it offers nothing.
 */
public class BroadcastReceiverActivity extends ScannerBaseActivity {
}
