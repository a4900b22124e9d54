/*
 * Welcome page that inflates whichever layout resource id it was built with. The id is written to
 * the saved state bundle and read back both in onCreate and in onCreateView. That way, a fragment
 * recreated through the no-arg constructor shows the same layout.
 */
package net.seldalio.scanner.ui.fragments.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.seldalio.scanner.ui.ScannerBaseFragment;

public class WelcomeFragmentGenericStaticLayout extends ScannerBaseFragment {
    private final static String KEY = "arg_layout_id";
    /**
     * Stays 0 when the no-arg constructor was used and no saved state holds the key.
     */
    private int layoutId;

    public WelcomeFragmentGenericStaticLayout() {
        super();
    }

    public WelcomeFragmentGenericStaticLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Leaves the field unchanged when the bundle is null or lacks the key, as on a first creation.
     */
    private void restoreLayoutId(Bundle savedInstanceState) {
        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY)) {
            layoutId = savedInstanceState.getInt(KEY);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreLayoutId(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        restoreLayoutId(savedInstanceState);
        // The null root means the layout's root layout_* attributes are ignored.
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY, layoutId);
    }
}
