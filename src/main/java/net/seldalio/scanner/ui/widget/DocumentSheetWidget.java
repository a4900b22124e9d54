/*
 * Starts adding pages to a document, after checking a limit. pickImage opens the system image
 * picker with request code 170 unless the document already has five sheets. captureImage starts a
 * capture unless twenty documents exist. When a limit is hit, an upgrade dialog is shown instead,
 * which needs the activity to be a FragmentActivity. Capture either goes to the system camera app
 * with request code 171, which writes to ScanPaths.cameraImagePath() while the document id goes to
 * the "CameraPrefsFile" preferences, or launches CameraActivity directly with the id and sheet
 * count as extras.
 */
package net.seldalio.scanner.ui.widget;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import java.io.File;

import net.seldalio.scanner.ScannerApplication;
import net.seldalio.scanner.capture.CameraActivity;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.ui.fragments.dialogs.UpgradeDialogFragment;
import net.seldalio.scanner.util.ActivityHolder;
import net.seldalio.scanner.util.CameraPreferences;
import net.seldalio.scanner.util.ScanPaths;
import net.seldalio.scannerfree.R;

public final class DocumentSheetWidget {

    private final Activity activity;
    /**
     * Null when built with the one-argument constructor; pickImage queries this document's sheets,
     * and captureImage passes the id on or omits the CameraActivity extras when it is null.
     */
    private String documentId;

    public DocumentSheetWidget(Activity act) {
        this(act, null);
    }

    public DocumentSheetWidget(Activity act, String docId) {
        this.activity = act;
        this.documentId = docId;
    }

    public final void pickImage() {
        ContentResolver cr = activity.getContentResolver();
        Cursor cursor = cr.query(DocumentColumns.sheetsUriForDocument(documentId),
                null, null, null, null);
        // Only the row count is used and the cursor is closed at once. Example: with 4 sheets, 5 -
        // 4 = 1 so the picker opens; with 5, 5 - 5 = 0 and the dialog shows instead.
        int sheetCount = cursor.getCount();
        cursor.close();

        boolean limitReached = false;
        ScannerApplication app = (ScannerApplication) activity.getApplication();
        app.getDocumentStore();
        // at most 5 sheets per document
        if (5 - sheetCount <= 0) {
            // The cast assumes a FragmentActivity; a plain Activity throws ClassCastException
            // here, and only when the limit is reached.
            UpgradeDialogFragment.newInstance(R.string.sheet_limit_reached)
                    .show(((FragmentActivity) activity).getSupportFragmentManager(), "upgrade_tag");
            limitReached = true;
        }

        if (!limitReached) {
            // ACTION_PICK over external images; the chosen image is delivered to the activity's
            // onActivityResult under request code 170.
            Intent photoPickerIntent =
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            activity.startActivityForResult(photoPickerIntent, 170);
        }
    }

    /**
     * sheetCount plays no part in either limit check; it is only forwarded as
     * "extra_current_document_limit" when a document id is set.
     */
    public final void captureImage(int sheetCount) {
        ContentResolver cr = activity.getContentResolver();
        Cursor cursor = cr.query(DocumentColumns.documentsUri, null, null, null, null);
        // Every document row the provider returns counts, so 20 or more rows block capture.
        int docCount = cursor.getCount();
        cursor.close();

        boolean limitReached = false;
        ScannerApplication app = (ScannerApplication) activity.getApplication();
        app.getDocumentStore();
        // at most 20 documents
        if (docCount >= 20) {
            UpgradeDialogFragment.newInstance(R.string.document_limit_reached)
                    .show(((FragmentActivity) activity).getSupportFragmentManager(), "upgrade_tag");
            limitReached = true;
        }

        if (!limitReached) {
            Intent intent = new Intent();
            if (CameraPreferences.useSystemCamera(activity)) {
                ActivityHolder holder = new ActivityHolder(activity);
                // commit() writes synchronously, so the document id is stored before the camera
                // app is launched.
                SharedPreferences.Editor editor = holder.activity
                        .getSharedPreferences("CameraPrefsFile", Context.MODE_PRIVATE).edit();
                editor.putString("document_id", documentId);
                editor.commit();

                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT asks the camera app to write the full image to this file, and the
                // result comes back under request code 171.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                        new File(ScanPaths.cameraImagePath())));
                activity.startActivityForResult(intent, 171);
            } else {
                intent.setClass(activity, CameraActivity.class);
                // Without a document id, CameraActivity is started with no extras.
                if (documentId != null) {
                    intent.putExtra("extra_document_id", documentId);
                    intent.putExtra("extra_current_document_limit", sheetCount);
                }
                activity.startActivity(intent);
            }
        }
    }
}
