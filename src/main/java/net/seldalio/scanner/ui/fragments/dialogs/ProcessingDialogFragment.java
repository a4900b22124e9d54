/*
 * An indeterminate progress dialog for work with no measurable progress, with an optional title
 * and message taken from the arguments.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProcessingDialogFragment extends CommonDialogFragment {

    public ProcessingDialogFragment() {

    }

    private ProcessingDialogFragment(Integer titleResId, Integer messageResId) {
        super(titleResId, messageResId);
    }

    /**
     * The int message id is boxed, so dialogs built through this factory always have a message.
     */
    public static ProcessingDialogFragment newInstance(Integer titleResId, int messageResId) {
        return new ProcessingDialogFragment(titleResId, messageResId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setIndeterminate(true);
        if (titleResId != null) {
            pd.setTitle(titleResId);
        }

        if (messageResId != null) {
            // The id is resolved to text with getString before it is handed to the dialog.
            pd.setMessage(getString(messageResId));
        }

        return pd;
    }

}
