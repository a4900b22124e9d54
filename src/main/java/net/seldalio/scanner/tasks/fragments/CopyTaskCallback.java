/*
 * Drives the copy dialog from the copy task's start and result, and publishes the outcome on the
 * fragment's event bus.
 */
package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.util.TaskListener;
import net.seldalio.scanner.ui.fragments.dialogs.ProcessingDialogFragment;
import net.seldalio.scannerfree.R;

final class CopyTaskCallback implements TaskListener {
    final FileCopyFragment fragment;

    CopyTaskCallback(FileCopyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStart() {
        fragment.pendingCallback = false;
        // The dialog is shown directly, not through a stateTracker, so the fragment must be
        // attached to an activity when the task starts.
        ProcessingDialogFragment.newInstance(null, R.string.copying_file).show(fragment.getActivity().getSupportFragmentManager(), "copying_dialog_tag");
    }

    @Override
    public final void onProgress(Object[] values) {
    }

    @Override
    public final void onResult(Object obj) {
        // The result must be a non-null Boolean: CopyResult takes a primitive boolean, so null
        // would throw on unboxing at the post below.
        Boolean copied = (Boolean)obj;
        // The activity can be gone when the copy finishes, so the lookup tolerates a detached
        // fragment; dismissAllowingStateLoss also works after the activity has saved its state.
        ProcessingDialogFragment dialog = fragment.getActivity() == null ? null : (ProcessingDialogFragment)fragment.getActivity().getSupportFragmentManager().findFragmentByTag("copying_dialog_tag");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        // The flag and copyResult are set before the event is posted, so subscribers that read the
        // fragment see the finished state; clearTask runs last.
        fragment.pendingCallback = true;
        fragment.copyResult = copied;
        fragment.eventBus.post(new CopyResult(fragment, copied));
        FileCopyFragment.clearTask(fragment);
    }
}
