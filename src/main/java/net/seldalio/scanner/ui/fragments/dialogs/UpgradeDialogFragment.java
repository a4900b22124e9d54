/*
 * Shows an upgrade prompt with a message resource and two buttons: one opens the app store and one
 * closes the prompt. The prompt can also finish its host activity when it closes. The factory
 * methods put the message id and the finish flag into the arguments bundle. onCreate copies them
 * into fields, onCreateDialog builds the view from them, and onDismiss acts on the flag. Because
 * the values travel in the arguments, they come back when the system recreates the fragment
 * through its public no-arg constructor.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import net.seldalio.scannerfree.R;

public class UpgradeDialogFragment extends DialogFragment {

    private static final String ARG_M_ID = "ARG_M_ID";
    private static final String ARG_FINISH = "ARG_FINISH";
    /**
     * String resource id shown as the prompt text; it stays 0 if the arguments lack the key.
     */
    private int messageId;
    private boolean finishOnDismiss;

    public UpgradeDialogFragment() {
        super();
    }

    /**
     * Kept private so callers go through the two factories, which fix the finish flag.
     */
    private UpgradeDialogFragment(int messageId, boolean finishOnDismiss) {
        super();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_M_ID, messageId);
        arguments.putBoolean(ARG_FINISH, finishOnDismiss);
        setArguments(arguments);
    }

    public static UpgradeDialogFragment newInstance(int messageId) {
        return new UpgradeDialogFragment(messageId, false);
    }

    public static UpgradeDialogFragment newInstanceFinishing(int messageId) {
        return new UpgradeDialogFragment(messageId, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is checked on its own, so a missing entry leaves that field at its default.
        if (getArguments().containsKey(ARG_M_ID)) {
            messageId = getArguments().getInt(ARG_M_ID);
        }
        if (getArguments().containsKey(ARG_FINISH)) {
            finishOnDismiss = getArguments().getBoolean(ARG_FINISH);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Transparent_White);
        dialog.setContentView(R.layout.dialog_upgrade);
        TextView error = (TextView) dialog.findViewById(R.id.upgrade_error);
        error.setText(getActivity().getString(messageId));
        // These are touch listeners rather than click listeners, so each one fires on the first
        // touch event its button receives.
        dialog.findViewById(R.id.upgradeButton).setOnTouchListener(new UpgradeMarketTouchListener(this, dialog));
        dialog.findViewById(R.id.upgradeNotNow).setOnTouchListener(new UpgradeDismissTouchListener(this, dialog));
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        // The activity is null once the fragment is detached, so the finish flag only takes effect
        // while it is attached.
        if (activity != null && finishOnDismiss) {
            activity.finish();
        }
    }
}
