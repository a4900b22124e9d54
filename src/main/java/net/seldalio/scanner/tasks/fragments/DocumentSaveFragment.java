/*
 * Saves the current workload as a document through a SheetGenerationTask, in a fragment retained
 * across activity re-creation. With no document id in the WorkLoadState, onCreate first asks for a
 * name in a dialog whose SaveNameDialogListener holds this fragment; otherwise it saves at once.
 * saveDocument wraps the name and state in WorkLoadParams and runs the task, creating it and a
 * SaveTaskCallback on first use. clearTask drops both, and onResume posts a SaveResult while
 * pendingCallback is set.
 */
package net.seldalio.scanner.tasks.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.seldalio.scanner.tasks.SheetGenerationTask;
import net.seldalio.scanner.tasks.WorkLoadParams;
import net.seldalio.scanner.types.WorkLoadState;
import net.seldalio.scanner.ui.ActivityAwareFragment;
import net.seldalio.scanner.ui.fragments.dialogs.DocumentNameDialogFragment;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.TaskListener;
import net.seldalio.scannerfree.R;

public class DocumentSaveFragment extends ActivityAwareFragment {
    static final String TAG = Logs.tagFor(DocumentSaveFragment.class);
    boolean pendingCallback;
    WorkLoadState workLoadState;
    private TaskListener<Integer, String> progressListener;
    SheetGenerationTask saveTask;
    String documentId;

    @Override
    public void onCreate(final Bundle args) {
        super.onCreate(args);
        this.pendingCallback = false;
        setRetainInstance(true);

        // The Parcelable WorkLoadState is required; if the extra is missing, the getDocumentId
        // call below fails.
        workLoadState = getArguments().getParcelable("extra_workload_state");

        if (workLoadState.getDocumentId() == null) {
            final DocumentNameDialogFragment dialog = DocumentNameDialogFragment.newInstance(R
                            .string.save_document, R.string.document_name
            );

            DocumentNameDialogFragment.setListener(new SaveNameDialogListener(this));
            dialog.show(getActivity().getSupportFragmentManager(), "save_document_dialog_tag");
        } else {
            // An existing document id skips the dialog and saves at once with a null name.
            saveDocument(null);
        }
    }

    // a result that came while the activity was away is posted again once its activity is resumed, and so registered
    @Override
    public void onResume() {
        super.onResume();
        if (pendingCallback) {
            eventBus.post(new SaveResult(this, documentId));
        }
    }

    final void saveDocument(final String name) {
        final FragmentActivity activity = getActivity();

        // While detached, getActivity is null and the call does nothing, so no save starts.
        if (activity != null) {
            Logs.debug(TAG, "Saving document " + name);

            WorkLoadParams params = new WorkLoadParams();
            params.documentName = name;
            params.state = workLoadState;

            // A held task is reused; clearTask nulls it after delivery, so the next save builds a
            // new task with its own listener.
            if (saveTask == null) {
                saveTask = new SheetGenerationTask(activity);

                final String progressMessage = getString(R.string.sheet_progress);
                progressListener = new SaveTaskCallback(this, progressMessage);
                saveTask.addListener(progressListener);
            }

            saveTask.execute(new WorkLoadParams[]{params});
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // The task has delivered its result: drop it, a finished AsyncTask cannot run again.
    static void clearTask(final DocumentSaveFragment fragment) {
        fragment.saveTask = null;
        fragment.progressListener = null;
    }
}
