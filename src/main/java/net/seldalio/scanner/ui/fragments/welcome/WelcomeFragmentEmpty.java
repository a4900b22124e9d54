/*
 * Welcome page that shows one fixed layout and keeps no data or state of its own.
 */
package net.seldalio.scanner.ui.fragments.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.seldalio.scanner.ui.ScannerBaseFragment;
import net.seldalio.scannerfree.R;

public class WelcomeFragmentEmpty extends ScannerBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the root inflates without a parent, so the root view's layout_*
        // attributes are not applied.
        return inflater.inflate(R.layout.fragment_welcome_empty, null);
    }
}
