/*
 * A confirm/cancel dialog whose title and optional message come from the arguments that
 * CommonDialogFragment stores. Its button listeners are given this fragment, and the static notify
 * methods pass results on to the shared listener.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import net.seldalio.scannerfree.R;

public class AlertDialogFragment extends CommonDialogFragment {

    /**
     * Used when the framework re-creates the fragment; the restored arguments then supply the ids.
     */
    public AlertDialogFragment() {

    }

    private AlertDialogFragment(Integer titleResId) {
        super(titleResId);
    }

    private AlertDialogFragment(Integer titleResId, Integer messageResId) {
        super(titleResId, messageResId);
    }

    public static AlertDialogFragment newInstance(Integer titleResId) {
        return new AlertDialogFragment(titleResId);
    }

    public static AlertDialogFragment newInstance(Integer titleResId, Integer messageResId) {
        return new AlertDialogFragment(titleResId, messageResId);
    }

    // reports a cancel (1) to the registered listener
    static void notifyCancelled() {
        // The shared listener must be set through setListener first, or this throws
        // NullPointerException.
        listener.onDialogResult(1, null);
    }

    // reports a confirmation (0) to the registered listener
    static void notifyConfirmed() {
        listener.onDialogResult(0, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // titleResId is unboxed for setTitle, so it must not be null.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setTitle(titleResId)
                .setPositiveButton(R.string.ok, new AlertConfirmClickListener(this))
                .setNegativeButton(R.string.cancel, new AlertCancelClickListener(this));

        if (messageResId != null) {
            adb.setMessage(messageResId);
        }

        return adb.create();
    }

}
