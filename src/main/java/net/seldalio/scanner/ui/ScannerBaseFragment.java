/*
 * Base for the app's fragments: on attach it injects the bus and keeps the Sherlock host activity.
 */
package net.seldalio.scanner.ui;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import net.seldalio.scanner.ScannerApplication;

public abstract class ScannerBaseFragment extends SherlockFragment {

    // the app's one bus
    @Inject
    public Bus eventBus;

    // the Sherlock host activity, for startActionMode
    protected SherlockFragmentActivity hostActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((ScannerApplication) activity.getApplication()).inject(this);
        // Both fields are set only in onAttach, so they are null before the first attach.
        hostActivity = getSherlockActivity();
    }
}
