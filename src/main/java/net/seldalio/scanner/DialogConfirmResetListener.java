package net.seldalio.scanner;

import net.seldalio.scanner.ui.fragments.dialogs.DialogResultListener;

/**
 * Resets post-processing through the activity when the dialog reports choice 0; other choices do
 * nothing, and false is returned in every case.
 */
final class DialogConfirmResetListener implements DialogResultListener {

    final PostProcessingActivity activity;

    DialogConfirmResetListener(PostProcessingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDialogResult(int which, Object cookie) {
        if ( which == 0 ) {
            activity.resetProcessing();
        }

        return false;
    }
}
