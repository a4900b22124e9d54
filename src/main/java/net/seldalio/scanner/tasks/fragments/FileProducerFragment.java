/*
 * Builds an export target path from a document's or sheet's name, then runs an ExportTask in a
 * retained fragment without a view that starts exporting as soon as it is created. The static
 * newExportFragment factories compute the path, store the id, type, format and path in the
 * arguments and add the fragment. onCreate reads those values back and executes the task with a
 * ProducerTaskCallback. finishPending, set by ExportDoneRunnable, lets onAttach remove a fragment
 * whose export finished while no activity was attached.
 */
package net.seldalio.scanner.tasks.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import net.seldalio.scanner.ScannerApplication;
import net.seldalio.scanner.util.GatedRunner;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.ScanPaths;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.model.SheetColumns;
import net.seldalio.scanner.tasks.ExportParams;
import net.seldalio.scanner.tasks.ExportTask;
import net.seldalio.scanner.ui.ActivityAwareFragment;
import net.seldalio.scanner.ui.fragments.dialogs.ProcessingDialogFragment;
import net.seldalio.scannerfree.R;

public class FileProducerFragment extends ActivityAwareFragment {
    /**
     * Set by ExportDoneRunnable once the export is done; onCreate resets it.
     */
    boolean finishPending;

    /**
     * The attached activity when it implements ProducerListener, otherwise null.
     */
    ProducerListener listener;

    private static final String TAG = Logs.tagFor(FileProducerFragment.class);
    /**
     * Full output path; ExportDoneRunnable reads its extension to choose the share MIME type.
     */
    String targetPath;
    private String produceId;
    private int produceType;
    private int produceFormat;

    /**
     * Maps a format code to a file suffix: 1 gives "pdf" and 2 gives "jpg". Any other code gives
     * null, which constructPath turns into the text "null".
     */
    private static String getSuffixForFormat(int formatCode) {
        String suffix = null;
        switch (formatCode) {
            case 1:
                suffix = "pdf";
                break;
            case 2:
                suffix = "jpg";
                break;
        }
        return suffix;
    }

    // Falls back to the first 8 characters of the id when no name can be read from the provider.
    private static String getDocumentName(Context context, String documentId, String sheetId) {
        // Ids must have at least 8 characters or substring throws. A sheet id, when given,
        // replaces the document id's prefix.
        String documentName = documentId.substring(0, 8);
        if (sheetId != null) {
            documentName = sheetId.substring(0, 8);
        }
        // With a null context, only the id prefix is returned.
        if (context != null) {
            Cursor documentCursor = context.getContentResolver().query(
                    DocumentColumns.documentUri(documentId), null, null, null, null);
            if (documentCursor != null) {
                if (documentCursor.moveToNext()) {
                    // The stored document name replaces the prefix, sanitized for use as a file
                    // name; only the first row counts.
                    documentName = ScanPaths.sanitizeFileName(documentCursor.getString(
                            documentCursor.getColumnIndex("document_name")));
                }
                documentCursor.close();
            }

            // For a sheet, its ordinal is appended: document "Invoice" with sheet ordinal 2 gives
            // "Invoice-2". If the document row is missing, the suffix goes on the sheet id prefix
            // instead.
            if (sheetId != null) {
                Cursor sheetCursor = context.getContentResolver().query(
                        SheetColumns.sheetUri(sheetId), null, null, null, null);
                if (sheetCursor != null) {
                    if (sheetCursor.moveToNext()) {
                        documentName = documentName + "-" + sheetCursor.getInt(
                                sheetCursor.getColumnIndex("sheet_ordinal"));
                    }
                    sheetCursor.close();
                }
            }
        }
        return documentName;
    }

    /**
     * Concatenates directly, with no separator inserted: name "Invoice" and suffix "pdf" give the
     * working dir followed by "Invoice.pdf".
     */
    private static String constructPath(String fileName, String fileSuffix) {
        return ScanPaths.getWorkingDir() + fileName + "." + fileSuffix;
    }

    /**
     * Exports a whole document with type 1 and the fixed format code 1, so the file is always a
     * PDF named after the document.
     */
    public static FileProducerFragment newExportFragment(Context context, String id) {
        FileProducerFragment fragment = new FileProducerFragment();

        Bundle args = new Bundle();
        args.putString("extra_produce_id", id);
        args.putInt("extra_produce_type", 1);

        int formatCode = 1;
        String fileName = getDocumentName(context, id, null);
        String suffix = getSuffixForFormat(formatCode);

        String path = constructPath(fileName, suffix);

        args.putString("extra_target_path", path);
        args.putInt("extra_produce_format", formatCode);

        // Arguments must be set before attaching, because onCreate reads them once the transaction
        // runs.
        fragment.setArguments(args);
        attachFragment(context, fragment);
        return fragment;
    }

    /**
     * Exports one sheet in the caller's format. The produce id is the sheet id with type 0, while
     * the file name comes from the document plus the sheet ordinal.
     */
    public static FileProducerFragment newExportFragment(Context context, String documentId, String sheetId, int exportFormat) {
        FileProducerFragment fragment = new FileProducerFragment();

        Bundle args = new Bundle();
        args.putString("extra_produce_id", sheetId);
        args.putInt("extra_produce_type", 0);

        String fileName = getDocumentName(context, documentId, sheetId);
        String fileSuffix = getSuffixForFormat(exportFormat);

        String path = constructPath(fileName, fileSuffix);

        args.putString("extra_target_path", path);
        args.putInt("extra_produce_format", exportFormat);

        fragment.setArguments(args);
        attachFragment(context, fragment);
        return fragment;
    }

    /**
     * Needs an attached activity; commit schedules the removal rather than performing it at once.
     */
    final void removeSelf() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    /**
     * The context must be a FragmentActivity, since it is cast to get its fragment manager. The
     * fragment is added without a view under a fixed tag.
     */
    private static void attachFragment(Context context, FileProducerFragment fragment) {
        FragmentManager manager = ((FragmentActivity)context).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(fragment, "file_producer_fragment_tag");
        transaction.commit();
    }

    /**
     * Gives the same document-only file name that the whole-document newExportFragment uses.
     */
    public static String resolveName(Context context, String id) {
        return getDocumentName(context, id, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities that don't implement ProducerListener leave listener null and never trigger
        // the pending removal.
        if (activity instanceof ProducerListener) {
            listener = (ProducerListener) activity;
            if (finishPending) {
                removeSelf();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the running ExportTask and its callback alive across
        // configuration changes, instead of restarting the export.
        setRetainInstance(true);
        // Holds the dialog runnables that ProducerTaskCallback passes to runOrDefer.
        stateTracker = new GatedRunner();
        finishPending = false;

        Bundle arguments = getArguments();
        produceId = arguments.getString("extra_produce_id");
        produceType = arguments.getInt("extra_produce_type");
        produceFormat = arguments.getInt("extra_produce_format");
        targetPath = arguments.getString("extra_target_path");

        // Created here and shown later by ShowExportDialogRunnable through the callback.
        ProcessingDialogFragment dialog = ProcessingDialogFragment.newInstance(
                R.string.dialog_exporting_title, R.string.dialog_exporting_content);

        ExportTask task = new ExportTask(getActivity().getApplicationContext());
        task.addListener(new ProducerTaskCallback(this, dialog));

        ((ScannerApplication)getActivity().getApplication()).getDocumentStore();

        ExportParams params = new ExportParams();
        params.exportId = produceId;
        params.exportType = produceType;
        params.taskType = produceFormat;
        params.outputPath = targetPath;
        // fitToPage is always true for exports from this fragment.
        params.fitToPage = true;

        // Each onCreate starts one export immediately.
        task.execute(new ExportParams[]{params});
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from keeping a detached activity.
        listener = null;
    }
}
