/*
 * An informational dialog with a single OK button. The title is required and the message and icon
 * are optional, all restored from the arguments by CommonDialogFragment.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import net.seldalio.scannerfree.R;

public class OkDialogFragment extends CommonDialogFragment {

    public OkDialogFragment() {

    }

    private OkDialogFragment(Integer titleResId, Integer messageResId) {
        super(titleResId, messageResId);
    }

    private OkDialogFragment(Integer titleResId, Integer messageResId, Integer iconResId) {
        super(titleResId, messageResId, iconResId);
    }

    public static OkDialogFragment newInstance(Integer titleResId, Integer messageResId) {
        return new OkDialogFragment(titleResId, messageResId);
    }

    public static OkDialogFragment newInstance(Integer titleResId, Integer messageResId, Integer iconResId) {
        return new OkDialogFragment(titleResId, messageResId, iconResId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // titleResId is unboxed for setTitle, so it must not be null.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setTitle(titleResId)
                .setPositiveButton(R.string.ok, new OkClickListener(this));

        if (messageResId != null) {
            adb.setMessage(messageResId);
        }

        // Only the three-argument factory supplies an icon; otherwise the field stays null and the
        // icon is skipped.
        if (iconResId != null) {
            adb.setIcon(iconResId);
        }

        return adb.create();
    }

}
