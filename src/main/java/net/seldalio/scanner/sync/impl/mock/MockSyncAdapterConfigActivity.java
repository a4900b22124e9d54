/*
 * Configuration activity for the mock sync adapter; it only shows the fragment_welcome_enjoy
 * layout and keeps no settings.
 */
package net.seldalio.scanner.sync.impl.mock;

import android.app.Activity;
import android.os.Bundle;

import net.seldalio.scannerfree.R;

public class MockSyncAdapterConfigActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_welcome_enjoy);
  }
}
