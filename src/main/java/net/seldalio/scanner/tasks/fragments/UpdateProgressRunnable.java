/*
 * Applies one save progress step to the insert dialog, using the page and percent already computed
 * by SaveTaskCallback.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.ui.fragments.dialogs.ProgressDialogFragment;

final class UpdateProgressRunnable implements Runnable {
    final SaveTaskCallback callback;
    final int page;
    final int percent;

    UpdateProgressRunnable(SaveTaskCallback saveTaskCallback, int page, int percent) {
        callback = saveTaskCallback;
        this.page = page;
        this.percent = percent;
    }

    @Override
    public final void run() {
        // There is no null check, so the insert dialog must already be shown, as
        // ShowInsertDialogRunnable, queued from onStart, does.
        ProgressDialogFragment f = (ProgressDialogFragment)callback.fragment.getActivity().getSupportFragmentManager().findFragmentByTag("insert_dialog_tag");
        // progressMessage needs two integer placeholders, the page and then the total, for example
        // page 3 of 4.
        f.setMessage(String.format(callback.progressMessage, page, callback.fragment.workLoadState.getCount()));
        f.setProgress(percent);
    }
}
