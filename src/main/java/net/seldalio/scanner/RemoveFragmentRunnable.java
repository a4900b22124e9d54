/*
 * Removes the fragment that carries the given tag from the post-processing activity's fragment
 * manager, if there is one.
 */
package net.seldalio.scanner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

final class RemoveFragmentRunnable implements Runnable {
    final PostProcessingActivity activity;
    final String fragmentTag;

    RemoveFragmentRunnable(PostProcessingActivity activity, String fragmentTag) {
        this.activity = activity;
        this.fragmentTag = fragmentTag;
    }

    @Override
    public void run() {
        Fragment fragment = activity.fragmentManager.findFragmentByTag(fragmentTag);
        // When no fragment has the tag, for example because it was never added or was already
        // removed, nothing happens.
        if ( fragment != null ) {
            FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }
}
