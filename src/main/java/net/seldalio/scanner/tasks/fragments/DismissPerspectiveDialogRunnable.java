package net.seldalio.scanner.tasks.fragments;

import net.seldalio.scanner.ui.fragments.dialogs.ProcessingDialogFragment;

final class DismissPerspectiveDialogRunnable implements Runnable {
    final PerspectiveCorrectionCallback host;

    DismissPerspectiveDialogRunnable(PerspectiveCorrectionCallback callback) {
        host = callback;
    }

    @Override
    public final void run() {
        ProcessingDialogFragment f = (ProcessingDialogFragment)host.fragment.getActivity().getSupportFragmentManager().findFragmentByTag("processing_perspective_dialog");
        if (f != null) {
            f.dismiss();
        }
    }
}
