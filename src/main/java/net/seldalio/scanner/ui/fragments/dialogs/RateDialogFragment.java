/*
 * Shows a rating prompt in a transparent theme. Touching the root layout goes to a listener given
 * a store link built from the package name, and the "not now" view gets a separate listener given
 * the dialog. onDismiss finishes the host activity when the ARG_FINISH argument is true.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.seldalio.scannerfree.R;

public class RateDialogFragment extends DialogFragment {

    private boolean finishOnDismiss;

    public RateDialogFragment() {

    }

    /**
     * The byte parameter only gives this constructor a signature distinct from the public
     * no-argument one the framework uses.
     */
    private RateDialogFragment(byte ignored) {
        Bundle args = new Bundle();
        // newInstance always stores false, so dialogs it creates leave the activity running when
        // dismissed.
        args.putBoolean("ARG_FINISH", false);

        setArguments(args);
    }

    public static RateDialogFragment newInstance() {
        return new RateDialogFragment((byte) 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey("ARG_FINISH")) {
            finishOnDismiss = getArguments().getBoolean("ARG_FINISH");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // custom dialog theme with transparent background
        final Dialog dialog = new Dialog(
                getActivity(), R.style.Theme_Transparent_White);
        dialog.setContentView(R.layout.dialog_rating);

        final Activity activity = getActivity();
        final String fallbackUrl = getString(R.string.market_url);
        // Without an activity, the market_url string is used in place of the package name.
        final String appPackage = activity != null
                ? activity.getPackageName() : fallbackUrl;
        final StringBuilder marketLink = new StringBuilder()
                .append("market://details?id=")
                .append(appPackage);
        dialog.findViewById(R.id.rating_layout_root).setOnTouchListener(
                new RateLinkTouchListener(this, dialog, marketLink.toString()));
        dialog.findViewById(R.id.ratingNotNow).setOnTouchListener(
                new RateDismissTouchListener(this, dialog));
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        final Activity activity = getActivity();
        // The activity is finished only while the fragment is still attached and the flag is set.
        if (activity != null && finishOnDismiss) {
            activity.finish();
        }
    }
}
