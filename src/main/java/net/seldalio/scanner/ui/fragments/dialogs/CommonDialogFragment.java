/*
 * Base for the app's simple dialogs. The constructors put optional title, message and icon
 * resource ids into the arguments bundle, and onCreate reads them back, so the values survive when
 * the framework re-creates the fragment. Results leave through one static DialogResultListener.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class CommonDialogFragment<T> extends DialogFragment {

    /**
     * Static, so a single listener serves every dialog of every subclass, and each setListener
     * call replaces it.
     */
    protected static DialogResultListener listener;

    protected Integer titleResId;
    protected Integer messageResId;
    protected Integer iconResId;

    /**
     * Sets no arguments; the framework uses it when re-creating the fragment and restores the
     * saved arguments.
     */
    public CommonDialogFragment() {

    }

    public CommonDialogFragment(Integer titleResId) {
        this(titleResId, null, null);
    }

    public CommonDialogFragment(Integer titleResId, Integer messageResId) {
        this(titleResId, messageResId, null);
    }

    public CommonDialogFragment(Integer titleResId, Integer messageResId, Integer iconResId) {
        Bundle args = new Bundle();

        // Null ids are left out of the bundle, so onCreate leaves the matching field null.
        if (titleResId != null) {
            args.putInt("argTitleResId", titleResId);
        }

        if (messageResId != null) {
            args.putInt("argMessageResId", messageResId);
        }

        if (iconResId != null) {
            args.putInt("argIconResId", iconResId);
        }

        setArguments(args);
    }

    public static void setListener(DialogResultListener listener) {
        CommonDialogFragment.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null here. Absent keys leave their fields null, and
        // subclasses test for that before use.
        if (getArguments().containsKey("argTitleResId")) {
            titleResId = getArguments().getInt("argTitleResId");
        }

        if (getArguments().containsKey("argMessageResId")) {
            messageResId = getArguments().getInt("argMessageResId");
        }

        if (getArguments().containsKey("argIconResId")) {
            iconResId = getArguments().getInt("argIconResId");
        }
    }
}
