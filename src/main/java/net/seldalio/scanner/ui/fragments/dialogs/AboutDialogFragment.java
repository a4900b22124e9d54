package net.seldalio.scanner.ui.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import java.util.Calendar;

import net.seldalio.scannerfree.R;

public class AboutDialogFragment extends DialogFragment {

    public static AboutDialogFragment newInstance() {
        return new AboutDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // a custom dialog theme with transparent background
        final Dialog dialog = new Dialog(
                getActivity(), R.style.Theme_Transparent_White);
        dialog.setContentView(R.layout.dialog_about);

        String text = getString(R.string.about_text);
        final String years;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // If the current year is not after the fixed start year, only one year is shown; otherwise
        // the "%d-%d" format joins the start year and the current year into a range.
        if (year <= 2012) {
            years = Integer.toString(year);
        } else {
            years = String.format("%d-%d", 2012, year);
        }
        String version = getString(R.string.app_version);
        // The about_text resource must take the version first and the year string second.
        text = String.format(text, version, years);
        ((TextView) dialog.findViewById(R.id.aboutText)).setText(text);

        dialog.findViewById(R.id.twitterButton).setOnClickListener(
                new TwitterLinkListener(this));
        dialog.findViewById(R.id.facebookButton).setOnClickListener(
                new FacebookLinkListener(this));
        dialog.findViewById(R.id.gplusButton).setOnClickListener(
                new GooglePlusLinkListener(this));
        // Touches anywhere on the root layout go to this listener, which is given both the
        // fragment and the dialog.
        dialog.findViewById(R.id.about_layout_root).setOnTouchListener(
                new AboutDismissTouchListener(this, dialog));
        return dialog;
    }
}
