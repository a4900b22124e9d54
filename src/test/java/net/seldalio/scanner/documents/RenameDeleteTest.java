/*
 * Drives the document list and document screens to check that renaming and deleting update the
 * list, the search suggestions and the files on disk. Each test creates a document through Docs,
 * starts a screen, triggers the action, and answers the dialog through Docs.answer. Where the
 * result arrives later, it waits with waitFor before asserting. The static rename and suggestion
 * helpers are package-visible and take everything they need as arguments.
 */
package net.seldalio.scanner.documents;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static net.seldalio.scanner.documents.Docs.text;
import static net.seldalio.scanner.documents.Docs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;

import java.lang.reflect.Field;
import java.util.List;

import net.seldalio.scanner.DocumentListActivity;
import net.seldalio.scanner.DocumentViewActivity;
import net.seldalio.scanner.FreshProviderTest;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.model.SearchSuggestColumns;
import net.seldalio.scanner.ui.fragments.DocumentListFragmentBase;
import net.seldalio.scannerfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenameDeleteTest extends FreshProviderTest {

    /**
     * Waits first because the dialog fragment is attached only after the menu action or click has
     * returned. The field is filled even for a null name, and null then presses Cancel, so a
     * caller passes null to check that cancelling keeps the old name.
     */
    static void rename(FragmentActivity activity, String name) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("rename_dialog_tag") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rename_dialog_tag");
        Docs.find(dialog.getDialog().getWindow().getDecorView(), EditText.class).setText(name);
        Docs.answer(activity, "rename_dialog_tag", name == null ? BUTTON_NEGATIVE : BUTTON_POSITIVE);
    }

    static String suggestion(String part) {
        Cursor cursor = Docs.resolver().query(SearchSuggestColumns.searchSuggestUri, null, "suggest_text_1 LIKE ?",
                new String[]{part}, null);
        // moveToFirst is false on an empty result, which yields null; that is the value expected
        // once the old name no longer matches.
        String text = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("suggest_text_1")) : null;
        cursor.close();
        return text;
    }

    // long-press in the list, rename: the list and the search suggestion follow; from the document's title, Cancel
    // keeps the name and OK changes the title
    @Test
    public void renameInTheListAndFromTheTitle() throws Exception {
        // One document with one page; its id is kept to open its view screen later.
        String documentId = Docs.document("Draft", 1L, false, 1);
        DocumentListActivity list = Docs.start(DocumentListActivity.class, null);
        ListView documents = DocumentListTest.page(list, 0);
        DocumentListTest.waitForRows(documents, 1);
        // The row is built straight from the adapter, so the long-click gets a view even before
        // the list has laid out children.
        View row = documents.getAdapter().getView(0, null, documents);
        documents.getOnItemLongClickListener().onItemLongClick(documents, row, 0, 0);
        // The action mode the long-press starts is held in a private field, so reflection reaches
        // it to press the rename item.
        Field actionMode = DocumentListFragmentBase.class.getDeclaredField("actionMode");
        actionMode.setAccessible(true);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>; position 0
        // is the first page.
        DocumentListFragmentBase fragment = (DocumentListFragmentBase) list.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        ((ActionMode) actionMode.get(fragment)).getMenu().performIdentifierAction(R.id.menu_rename, 0);
        rename(list, "Final: v2");
        // The list reloads after the rename, so the rebuilt row is polled until it shows the new
        // name.
        waitFor(() -> text(documents.getAdapter().getView(0, null, documents), R.id.document_list_name)
                .equals("Final: v2"));
        // The suggestion follows the rename: part of the new name finds it, while part of the old
        // name finds nothing.
        assertEquals("Final: v2", suggestion("inal"));
        assertEquals(null, suggestion("raft"));

        DocumentViewActivity document = DocumentViewTest.open(documentId);
        // The action bar's custom view is the title, and clicking it opens the same rename dialog.
        TextView title = (TextView) document.getSupportActionBar().getCustomView();
        title.performClick();
        // Cancel: title and suggestion keep the name set from the list.
        rename(document, null);
        assertEquals("Final: v2", title.getText().toString());
        assertEquals("Final: v2", suggestion("inal"));
        title.performClick();
        rename(document, "Signed");
        assertEquals("Signed", title.getText().toString());
        assertEquals("Signed", suggestion("igne"));
    }

    // a page deleted after OK: the ordinals close up and its files go; Cancel deletes nothing; the whole document
    // deleted from the menu: rows and files go and its screen closes
    @Test
    public void deletePageAndDocumentOnlyAfterOk() throws Exception {
        String documentId = Docs.document("Scans", 1L, false, 3);
        // Taken before any delete; index 0 is compared with sheet ids, index 1 with ordinals, and
        // index 2 is checked as a file.
        List<String[]> sheets = Docs.sheets(documentId);
        DocumentViewActivity document = DocumentViewTest.open(documentId);
        ListView rows = DocumentViewTest.pages(document, 3);
        rows.getChildAt(0).findViewById(R.id.popunder_action_delete_delegate).performClick();
        Docs.answer(document, "delete_dialog_tag", BUTTON_NEGATIVE);
        // Counted right after Cancel without waiting, since nothing should change.
        assertEquals(3, Docs.sheets(documentId).size());

        rows.getChildAt(0).findViewById(R.id.popunder_action_delete_delegate).performClick();
        Docs.answer(document, "delete_dialog_tag", BUTTON_POSITIVE);
        waitFor(() -> Docs.sheets(documentId).size() == 2);
        List<String[]> left = Docs.sheets(documentId);
        // After the first of three pages goes, the others keep their ids and are renumbered: the
        // former second page is ordinal 1 and the third is 2.
        assertArrayEquals(new String[]{sheets.get(1)[0], "1", sheets.get(2)[0], "2"},
                new String[]{left.get(0)[0], left.get(0)[1], left.get(1)[0], left.get(1)[1]});
        assertFalse(Docs.exists(sheets.get(0)[2]));
        // A page delete leaves the document open.
        assertFalse(document.isFinishing());

        // The menu delete removes the whole document, so the screen finishes and no document rows
        // remain.
        shadowOf(document).clickMenuItem(R.id.menu_delete);
        Docs.answer(document, "delete_dialog_tag", BUTTON_POSITIVE);
        waitFor(document::isFinishing);
        assertEquals(0, Docs.count(DocumentColumns.documentsUri));
        assertEquals(0, Docs.sheets(documentId).size());
        assertFalse(Docs.exists(sheets.get(1)[2]));
        assertFalse(Docs.exists(sheets.get(2)[2]));
    }
}
