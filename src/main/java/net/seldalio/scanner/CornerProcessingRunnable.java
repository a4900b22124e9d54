/*
 * Shows the corner-editing step of post-processing. It builds a CornerProcessingFragment from the
 * activity's current work item and swaps it into the main content container with the requested
 * transition.
 */
package net.seldalio.scanner;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import net.seldalio.scanner.ui.fragments.CornerProcessingFragment;
import net.seldalio.scannerfree.R;

final class CornerProcessingRunnable implements Runnable {
    final PostProcessingActivity activity;
    final int transition;

    CornerProcessingRunnable(PostProcessingActivity activity, int transition) {
        this.activity = activity;
        this.transition = transition;
    }

    @Override
    public void run() {
        CornerProcessingFragment cornerProcessingFragment = new CornerProcessingFragment();
        Bundle cornerArgs = new Bundle();

        cornerArgs.putParcelable("extra_edit_scan_state", activity.workLoadState.getCurrent());
        // The back control is shown for every work item except the first one, index 0.
        cornerArgs.putBoolean("extra_show_back", activity.workLoadState.getIndex() != 0);
        cornerProcessingFragment.setArguments(cornerArgs);

        FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
        PostProcessingActivity.applyTransition(transaction, transition);
        // replace takes out whatever fragment fills the container, and the tag lets
        // RemoveFragmentRunnable find this fragment later.
        transaction.replace(R.id.postprocessing_maincontent, cornerProcessingFragment, "corner_fragment_tag");
        // commit is asynchronous and throws if the activity has already saved its instance state.
        transaction.commit();
    }
}
