/*
 * Shows the save progress dialog under "insert_dialog_tag", the tag UpdateProgressRunnable and
 * DismissInsertDialogRunnable use to find it; needs an attached activity.
 */
package net.seldalio.scanner.tasks.fragments;

import android.support.v4.app.FragmentActivity;

import net.seldalio.scanner.ui.fragments.dialogs.ProgressDialogFragment;

final class ShowInsertDialogRunnable implements Runnable {
    final SaveTaskCallback callback;

    ShowInsertDialogRunnable(SaveTaskCallback saveTaskCallback) {
        callback = saveTaskCallback;
    }

    @Override
    public final void run() {
        FragmentActivity activity = callback.fragment.getActivity();
        ProgressDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "insert_dialog_tag");
    }
}
