/*
 * Shows the filter step of post-processing. It builds a FilterProcessingFragment from the current
 * work item's state together with the path of that item's perspective-corrected image. The
 * fragment is then swapped into the main content container with the requested transition.
 */
package net.seldalio.scanner;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import net.seldalio.scanner.ui.fragments.FilterProcessingFragment;
import net.seldalio.scanner.util.ScanPaths;
import net.seldalio.scannerfree.R;

final class FilterProcessingRunnable implements Runnable {
    final PostProcessingActivity activity;
    final int transition;

    FilterProcessingRunnable(PostProcessingActivity activity, int transition) {
        this.activity = activity;
        this.transition = transition;
    }

    @Override
    public void run() {
        FilterProcessingFragment filterProcessingFragment = new FilterProcessingFragment();
        // The path is derived from the same work index that getCurrent() reads, so the image and
        // the state belong to the same item.
        String perspectiveImagePath = ScanPaths.perspectiveImagePath(activity.workLoadState.getIndex());
        Bundle filterArgs = new Bundle();
        filterArgs.putParcelable("extra_edit_scan_state", activity.workLoadState.getCurrent());
        filterArgs.putString("extra_image_path", perspectiveImagePath);
        filterProcessingFragment.setArguments(filterArgs);

        FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
        PostProcessingActivity.applyTransition(transaction, transition);
        // replace takes out whatever fragment fills the container, such as the corner fragment,
        // and the tag lets the fragment be looked up later.
        transaction.replace(R.id.postprocessing_maincontent, filterProcessingFragment, "filter_fragment_tag");
        transaction.commit();
    }
}
