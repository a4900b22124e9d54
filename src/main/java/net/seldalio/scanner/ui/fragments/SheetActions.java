/*
 * Static sheet actions shared by the list fragments. editSheet looks up the sheet's row by its URI
 * and reads the original image path. It then starts PostProcessingActivity with that path plus the
 * sheet and document ids. exportSheet passes its arguments straight to
 * FileProducerFragment.newExportFragment.
 */
package net.seldalio.scanner.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import net.seldalio.scanner.PostProcessingActivity;
import net.seldalio.scanner.model.SheetColumns;
import net.seldalio.scanner.tasks.fragments.FileProducerFragment;

public final class SheetActions {

    public static void editSheet(Activity activity, String documentId, String sheetId) {
        Intent intent = new Intent(activity, PostProcessingActivity.class);
        Cursor cursor = activity.getContentResolver().query(SheetColumns.sheetUri(sheetId), null, null, null, null);
        cursor.moveToFirst();
        // The image path is sent as a one-element String array under "extra_uri_image".
        intent.putExtra("extra_uri_image", new String[] {
                cursor.getString(cursor.getColumnIndex("sheet_image_original"))
        });
        // Only the path string is needed, so the cursor is closed before the activity starts.
        cursor.close();
        intent.putExtra("extra_sheet_id", sheetId);
        intent.putExtra("extra_document_id", documentId);
        activity.startActivity(intent);
    }

    public static void exportSheet(Activity activity, String documentId, String sheetId, int fileType) {
        FileProducerFragment.newExportFragment(activity, documentId, sheetId, fileType);
    }
}
