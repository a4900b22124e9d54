/*
 * Confirms and then runs the deletion of a document or a sheet. newDocumentInstance and
 * newSheetInstance store the id and a type, 0 or 1, in the arguments and add the fragment without
 * a view. onCreate, run once because the instance is retained, shows a confirmation
 * AlertDialogFragment whose DeletionDialogListener holds this fragment. startDeletion runs a
 * DocumentDeletionTask with a DeletionTaskCallback. While pendingCallback is set, onAttach posts a
 * DeletionResult and removes the fragment.
 */
package net.seldalio.scanner.tasks.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import net.seldalio.scanner.tasks.DeletionParams;
import net.seldalio.scanner.tasks.DocumentDeletionTask;
import net.seldalio.scanner.ui.ActivityAwareFragment;
import net.seldalio.scanner.ui.fragments.dialogs.AlertDialogFragment;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scannerfree.R;

public class FileDeletionFragment extends ActivityAwareFragment {
    private static final String TAG = Logs.tagFor(FileDeletionFragment.class);
    int deleteType;
    String deleteId;
    private boolean pendingCallback;

    @Override
    public void onCreate(final Bundle args) {
        super.onCreate(args);
        setRetainInstance(true);

        pendingCallback = false;
        deleteId = getArguments().getString("extra_delete_id");
        // The type follows DocumentDeletionTask: 1 removes a sheet, and any other value removes a
        // whole document.
        deleteType = getArguments().getInt("extra_delete_type");
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(R.string
                .sheet_deletion_confirmation);

        // Registered through a static call on the dialog class; the listener keeps a reference to
        // this fragment.
        AlertDialogFragment.setListener(new DeletionDialogListener(this));
        dialog.show(getActivity().getSupportFragmentManager(), "delete_dialog_tag");
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (pendingCallback) {
            // Posts success as true together with the id and type, then removes this fragment.
            eventBus.post(new DeletionResult(this, true, deleteId, deleteType));
            dismissFragment();
        }
    }

    final void dismissFragment() {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.remove(this);
        ft.commit();
    }

    public static FileDeletionFragment newDocumentInstance(final Context context, final String
            documentId) {
        final FileDeletionFragment dfrag = new FileDeletionFragment();
        final Bundle args = new Bundle();

        args.putString("extra_delete_id", documentId);
        // 0: a whole document
        args.putInt("extra_delete_type", 0);
        dfrag.setArguments(args);
        attachFragment(context, dfrag);

        return dfrag;
    }

    private static void attachFragment(final Context context, final FileDeletionFragment dfrag) {
        // The context must be a FragmentActivity, or the cast throws ClassCastException.
        final FragmentActivity activity = (FragmentActivity) context;
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();

        // Added without a container view, so the fragment has no UI and is found only by this tag.
        ft.add(dfrag, "delete_fragment_tag");
        // commit is asynchronous, so the factory returns before onCreate shows the dialog.
        ft.commit();
    }

    public static FileDeletionFragment newSheetInstance(final Context context, final String
            sheetId) {
        final FileDeletionFragment dfrag = new FileDeletionFragment();
        final Bundle args = new Bundle();

        args.putString("extra_delete_id", sheetId);
        // 1: a single sheet
        args.putInt("extra_delete_type", 1);
        dfrag.setArguments(args);
        attachFragment(context, dfrag);

        return dfrag;
    }

    // Runs the deletion of the fragment's document or sheet in the background.
    static void startDeletion(final FileDeletionFragment fragment) {
        final DeletionParams params = new DeletionParams();

        params.deleteId = fragment.deleteId;
        params.deleteType = fragment.deleteType;

        // Built with the fragment's activity, so this must run while the fragment is attached.
        final DocumentDeletionTask task = new DocumentDeletionTask(fragment.getActivity());

        task.addListener(new DeletionTaskCallback(fragment));
        task.execute(new DeletionParams[]{params});
    }
}
