/*
 * Asks for a document name in an edit field. Optional starting text is stored in the arguments,
 * read in onAttach and put into the field in onCreateDialog. onDetach writes the field back under
 * the same key, so a re-created dialog shows what was typed. The confirm and cancel listeners
 * report results through the static notify methods.
 */
package net.seldalio.scanner.ui.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import net.seldalio.scannerfree.R;

public class DocumentNameDialogFragment extends CommonDialogFragment {

    private String initialText;

    EditText editText;

    public DocumentNameDialogFragment() {

    }

    private DocumentNameDialogFragment(Integer titleResId, Integer messageResId) {
        this(titleResId, messageResId, null);
    }

    private DocumentNameDialogFragment(Integer titleResId, Integer messageResId, CharSequence text) {
        super(titleResId, messageResId);

        // Reuses the bundle the super constructor created, adding the text next to the ids.
        Bundle args = getArguments();

        if (text != null) {
            args.putString("argTextView", text.toString());
        }
    }

    public static DocumentNameDialogFragment newInstance(Integer titleResId,
                                                         Integer messageResId) {
        return new DocumentNameDialogFragment(titleResId, messageResId);
    }

    public static DocumentNameDialogFragment newInstance(Integer titleResId, Integer messageResId
            , CharSequence text) {
        return new DocumentNameDialogFragment(titleResId, messageResId, text);
    }

    // reports a cancel (1) to the registered listener
    static void notifyCancelled() {
        listener.onDialogResult(1, null);
    }

    // reports the entered name (0) to the registered listener
    static void notifyConfirmed(String text) {
        // Confirmation sends code 0 along with the entered text.
        listener.onDialogResult(0, text);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getArguments().containsKey("argTextView")) {
            initialText = getArguments().getString("argTextView");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        editText = new EditText(getActivity());

        // Both the title and message ids are unboxed here, so neither may be null.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(R.string.ok, new DocumentNameConfirmListener(this))
                .setNegativeButton(R.string.cancel, new DocumentNameCancelListener(this))
                .create();
        alertDialog.setView(editText);
        // Outside touches do not dismiss the dialog, so a stray tap cannot throw away typed text.
        alertDialog.setCanceledOnTouchOutside(false);

        if (initialText != null) {
            editText.setText(initialText);
            // Puts the cursor after the last character; for example, "Invoice" places it at 7.
            editText.setSelection(initialText.length());
        }

        return alertDialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Replaces the starting text with the field's current contents; editText must already
        // exist, which onCreateDialog ensures.
        String text = editText.getText().toString();
        getArguments().putString("argTextView", text);
    }

}
