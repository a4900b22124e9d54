/*
 * Offers a list of document actions: five when the "doc_show_all" argument is true, three
 * otherwise.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import net.seldalio.scannerfree.R;

public class DocumentActionDialogFragment extends
        CommonDialogFragment<Integer> {

    private boolean showAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads as false, which gives the short list.
        showAll = getArguments().getBoolean("doc_show_all");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CharSequence[] items;
        // The first three entries sit at the same positions in both lists, so the index passed to
        // DocumentActionClickListener means rename 0, delete 1 and view 2 either way; share 3 and
        // re-edit 4 exist only in the full list.
        if (showAll) {
            items = new CharSequence[]{getString(R.string.rename),
                    getString(R.string.delete), getString(R.string.view),
                    getString(R.string.share), getString(R.string.reedit)};
        } else {
            items = new CharSequence[]{getString(R.string.rename),
                    getString(R.string.delete), getString(R.string.view)};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.pick_an_action));
        builder.setItems(items, new DocumentActionClickListener(this));
        return builder.create();
    }
}
