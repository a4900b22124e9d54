/*
 * Closes the post-processing activity when the dialog reports choice 0; any other choice leaves it
 * open, and false is returned in every case.
 */
package net.seldalio.scanner;

import net.seldalio.scanner.ui.fragments.dialogs.DialogResultListener;

final class DialogConfirmFinishListener implements DialogResultListener {
    final PostProcessingActivity activity;

    DialogConfirmFinishListener(PostProcessingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDialogResult(int which, Object cookie) {
        if ( which == 0 ) {
            activity.finish();
        }

        return false;
    }
}
