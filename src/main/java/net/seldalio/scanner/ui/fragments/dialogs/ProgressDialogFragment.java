/*
 * A horizontal progress dialog that cannot be cancelled, with a fixed message and no title.
 * Callers change its text and progress through setMessage and setProgress while it is showing.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import net.seldalio.scannerfree.R;

public class ProgressDialogFragment extends CommonDialogFragment {

    public ProgressDialogFragment() {

    }

    private ProgressDialogFragment(Integer messageResId) {
        super(null, messageResId);
    }

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment(R.string.progress_adding_image);
    }

    public final void setMessage(CharSequence messageText) {
        // getDialog() returns the dialog only after onCreateDialog has run, so both setters must
        // wait until the dialog exists.
        final ProgressDialog dialog = (ProgressDialog) getDialog();
        dialog.setMessage(messageText);
    }

    public final void setProgress(Integer progress) {
        final ProgressDialog dialog = (ProgressDialog) getDialog();
        dialog.setProgress(progress);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setIndeterminate(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setProgress(0);

        if (titleResId != null) {
            pd.setTitle(titleResId);
        }

        if (messageResId != null) {
            pd.setMessage(getString(messageResId));
        }

        // Set on the fragment, so neither back presses nor outside touches dismiss it.
        setCancelable(false);
        return pd;
    }
}
