/*
 * Inflates the ad layout as this fragment's view; the fragment has no other behaviour of its own.
 */
package net.seldalio.scanner.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.seldalio.scanner.ui.ScannerBaseFragment;
import net.seldalio.scannerfree.R;

/**
 * Fragment that hosts the ad layout.
 */
public class AdmobFragment extends ScannerBaseFragment {
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment manager.
        return inflater.inflate(R.layout.fragment_admob, container, false);
    }
}
