/*
 * Checks that a sheet deletion result still reaches SheetViewActivity when the viewer is paused as
 * the deletion completes. The test inserts document d1 with one sheet s1 and opens the viewer on
 * it. It runs AsyncTasks inline and confirms the deletion through the dialog that
 * FileDeletionFragment shows, then pauses the viewer. At that point the sheet row is gone but the
 * activity is still open. Only after resume and a looper run does the activity finish.
 */
package net.seldalio.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.model.SheetColumns;
import net.seldalio.scanner.tasks.fragments.FileDeletionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TaskResultBusTest extends FreshProviderTest {

    /**
     * Counts d1's sheets through the provider's per-document sheets URI, closing the cursor after
     * reading the count.
     */
    private static int sheetCount(ContentResolver resolver) {
        Cursor cursor = resolver.query(DocumentColumns.sheetsUriForDocument("d1"), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // deleting the page shown: the task fragment's result, deferred while the viewer was paused, is posted once it
    // resumes and reaches SheetViewActivity's @Subscribe method, which closes the viewer
    @Test
    public void deferredTaskResultReachesResumedActivity() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues document = new ContentValues();
        document.put(DocumentColumns.DOCUMENT_ID_COLUMN, "d1");
        document.put(DocumentColumns.NAME_COLUMN, "Receipts");
        document.put(DocumentColumns.CREATED_TIMESTAMP_COLUMN, 1L);
        document.put(DocumentColumns.CHANGED_TIMESTAMP_COLUMN, 1L);
        document.put(DocumentColumns.STARRED_COLUMN, 0);
        document.put(DocumentColumns.CURRENT_THUMB_COLUMN, "");
        resolver.insert(DocumentColumns.documentsUri, document);
        ContentValues sheet = new ContentValues();
        sheet.put(SheetColumns.SHEET_ID_COLUMN, "s1");
        sheet.put(SheetColumns.DOCUMENT_ID_COLUMN, "d1");
        sheet.put(SheetColumns.CREATED_TIMESTAMP_COLUMN, 1L);
        // All four image columns point at one path that does not exist, so no image files are
        // written for this sheet.
        for (String column : new String[] {SheetColumns.SHEET_ORIGINAL_COLUMN, SheetColumns.SHEET_SCANNED_COLUMN,
                SheetColumns.SHEET_THUMB_LARGE_COLUMN, SheetColumns.SHEET_THUMB_MICRO_COLUMN}) {
            sheet.put(column, "/nonexistent/s1.jpg");
        }
        resolver.insert(SheetColumns.sheetsUri, sheet);

        // The extras choose the document and the sheet the viewer opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SheetViewActivity.class)
                .putExtra("document_id", "d1").putExtra("sheet_id", "s1");
        ActivityController<SheetViewActivity> controller =
                Robolectric.buildActivity(SheetViewActivity.class, intent).setup();
        SheetViewActivity activity = controller.get();
        // Set after setup, so only tasks started from here on run their background work inline on
        // the calling thread; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());

        // Shows the confirmation dialog under delete_dialog_tag; the looper run lets that fragment
        // transaction complete so findFragmentByTag finds it.
        FileDeletionFragment.newSheetInstance(activity, "s1");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delete_dialog_tag");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pausing before the looper runs means the task's result arrives while the viewer is
        // paused.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // The provider row is already deleted even though the viewer has not reacted yet.
        assertEquals(0, sheetCount(resolver));
        assertFalse(activity.isFinishing());

        // Resuming lets the deferred result be posted, and the idle delivers it.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
