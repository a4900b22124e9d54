package net.seldalio.scanner;

import net.seldalio.scanner.ui.fragments.dialogs.ItemPredicate;

final class DialogConfirmFinishListener implements ItemPredicate {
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
