/*
 * Exercises the document screen, which lists a document's sheets, and the sheet viewer it opens,
 * through Robolectric. Each test stores a document with Docs.document and reads its sheets back
 * with Docs.sheets, whose entries hold the sheet id first, then its ordinal and an image path, as
 * the assertions use them. Screens are driven with synthetic touches, menu clicks and activity
 * results; started activities are not run, so each intent is taken with getNextStartedActivity,
 * which removes it from the queue, and the next screen is started from it by hand. open and pages
 * are reused by ExportShareTest.
 */
package net.seldalio.scanner.documents;

import static net.seldalio.scanner.documents.Docs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import net.seldalio.scanner.DocumentListActivity;
import net.seldalio.scanner.DocumentViewActivity;
import net.seldalio.scanner.FreshProviderTest;
import net.seldalio.scanner.PostProcessingActivity;
import net.seldalio.scanner.SheetViewActivity;
import net.seldalio.scanner.types.WorkLoadState;
import net.seldalio.scanner.ui.widget.TouchImageView;
import net.seldalio.scanner.util.ScanPaths;
import net.seldalio.scannerfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DocumentViewTest extends FreshProviderTest {

    /**
     * The document screen takes the id as the "document_id" extra of an ACTION_VIEW intent, the
     * same extra the search result forwards.
     */
    static DocumentViewActivity open(String documentId) {
        return Docs.start(DocumentViewActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("document_id", documentId));
    }

    /** The page list, once its rows are laid out. */
    static ListView pages(DocumentViewActivity activity, int rows) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Waits for laid-out children rather than adapter rows, because callers touch and inspect
        // getChildAt views directly.
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    static String[] shownSheets(ListView list) {
        String[] ids = new String[list.getChildCount()];
        for (int i = 0; i < ids.length; i++) {
            // Each row's thumbnail carries its sheet id as its view tag, which lets the order on
            // screen be compared with the stored order.
            ids[i] = (String) list.getChildAt(i).findViewById(R.id.thumb).getTag();
        }
        return ids;
    }

    static void touch(View view, int action, float x, float y) {
        // Event time is now and down time 0; the coordinates are local to the view the event is
        // dispatched to.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A quick swipe across the view: to the next page (-1) or the previous one (1). */
    static void swipe(View view, int direction) {
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Going to the next page (-1) starts near the right edge and moves left; going back (1)
        // starts near the left edge and moves right.
        float x = direction < 0 ? view.getWidth() * 0.9f : view.getWidth() * 0.1f;
        // Six steps of 15 percent cover 90 percent of the width: on a 1000 px view direction -1
        // moves from 900 to 0, direction 1 from 100 to 1000.
        float step = direction * view.getWidth() * 0.15f;
        for (int i = 0; i <= 6; i++) {
            // Event 0 is the down, 6 the up and 1 to 5 moves, each 10 ms later than the last, so
            // the whole swipe spans 60 ms of event time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, action, x + step * i, y, 0));
        }
        // Runs the queued work the swipe started, so callers read getCurrentItem after the pager
        // has acted on it.
        Docs.idle();
    }

    /** The viewer's image of the page at the position, once it shows. */
    static TouchImageView page(SheetViewActivity viewer, int position) {
        // Same FragmentPagerAdapter tag scheme as the document list's pager, keyed on the viewer's
        // pager id.
        String tag = "android:switcher:" + R.id.viewpager + ":" + position;
        waitFor(() -> viewer.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        TouchImageView image = (TouchImageView) viewer.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.camerapicture);
        // The image turns visible only once its page has loaded; the restart test below sees it
        // GONE while it loads again.
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        return image;
    }

    // a tapped row opens the document, its pages in order; a tapped page opens the viewer at that page, which
    // swipes to the next page while zoomed out and not while zoomed in
    @Test
    public void opensPagesInOrderAndTheViewerSwipesUntilZoomed() throws Exception {
        String documentId = Docs.document("Contract", 1L, false, 3);
        List<String[]> sheets = Docs.sheets(documentId);
        DocumentListActivity list = Docs.start(DocumentListActivity.class, null);
        ListView documents = DocumentListTest.page(list, 0);
        DocumentListTest.waitForRows(documents, 1);
        // The item click must start DocumentViewActivity, whose intent is then started by hand.
        documents.performItemClick(documents.getAdapter().getView(0, null, documents), 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(DocumentViewActivity.class.getName(), opened.getComponent().getClassName());

        DocumentViewActivity document = Docs.start(DocumentViewActivity.class, opened);
        // The document's name is shown as the action bar's custom view, a TextView.
        assertEquals("Contract", ((TextView) document.getSupportActionBar().getCustomView()).getText().toString());
        ListView rows = pages(document, 3);
        // Sheets must show in the order Docs.sheets returns them.
        assertArrayEquals(new String[]{sheets.get(0)[0], sheets.get(1)[0], sheets.get(2)[0]}, shownSheets(rows));
        // Down then up at (10, 10) in the second row's own coordinates is a tap, which must open
        // the viewer with that row's sheet_id.
        touch(rows.getChildAt(1), MotionEvent.ACTION_DOWN, 10, 10);
        touch(rows.getChildAt(1), MotionEvent.ACTION_UP, 10, 10);
        Intent tapped = shadowOf(document).getNextStartedActivity();
        assertEquals(sheets.get(1)[0], tapped.getStringExtra("sheet_id"));

        SheetViewActivity viewer = Docs.start(SheetViewActivity.class, tapped);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        // The viewer gets all three sheets and opens at the tapped one, index 1.
        waitFor(() -> pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 1);
        swipe(pager, -1);
        assertEquals(2, pager.getCurrentItem());
        TouchImageView image = page(viewer, 2);
        // While zoomed in at 2x a swipe back must not turn the page; at 1x the same swipe goes
        // from page 2 back to 1.
        image.zoomTo(2f);
        swipe(pager, 1);
        assertEquals(2, pager.getCurrentItem());
        image.zoomTo(1f);
        swipe(pager, 1);
        assertEquals(1, pager.getCurrentItem());
    }

    // a long-pressed row dragged below the last one: the rows and sheet_ordinal change together
    @Test
    public void reorderByDrag() throws Exception {
        String documentId = Docs.document("Minutes", 1L, false, 3);
        List<String[]> before = Docs.sheets(documentId);
        DocumentViewActivity document = open(documentId);
        ListView rows = pages(document, 3);
        View first = rows.getChildAt(0);
        // The down before the long click gives the drag its start on the first row; the move and
        // up are then sent to the list, 5 px below the top of the last row.
        touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        first.performLongClick();
        touch(rows, MotionEvent.ACTION_MOVE, 10, rows.getChildAt(2).getTop() + 5);
        touch(rows, MotionEvent.ACTION_UP, 10, rows.getChildAt(2).getTop() + 5);
        // The stored order is checked first, because the rows refresh only after the provider's
        // change reaches the list; waitFor then lets them catch up.
        List<String[]> after = Docs.sheets(documentId);
        // Dragging the first sheet below the last shifts the other two up: A, B, C becomes B, C,
        // A.
        String[] moved = {before.get(1)[0], before.get(2)[0], before.get(0)[0]};
        assertArrayEquals(moved, new String[]{after.get(0)[0], after.get(1)[0], after.get(2)[0]});
        // The moved sheet's ordinal becomes 3, so ordinals here count from 1.
        assertEquals("3", after.get(2)[1]);
        waitFor(() -> shownSheets(rows)[0].equals(moved[0]));
        assertArrayEquals(moved, shownSheets(rows));
    }

    // a row swiped open, its Delete touched within the long-press time and Cancelled: the list still opens a page
    @Test
    public void aTapOpensAPageAfterASwipedRowsDeleteIsCancelled() throws Exception {
        String documentId = Docs.document("Notes", 1L, false, 3);
        List<String[]> sheets = Docs.sheets(documentId);
        ListView rows = pages(open(documentId), 3);
        DocumentViewActivity document = (DocumentViewActivity) rows.getContext();
        // A down at x 10 and an up at x 300 on the first row is a horizontal swipe, which opens
        // the row's pop-under actions.
        touch(rows.getChildAt(0), MotionEvent.ACTION_DOWN, 10, 10);
        touch(rows.getChildAt(0), MotionEvent.ACTION_UP, 300, 10);
        View delete = rows.getChildAt(0).findViewById(R.id.popunder_action_delete_delegate);
        touch(delete, MotionEvent.ACTION_DOWN, 10, 10);
        touch(delete, MotionEvent.ACTION_UP, 10, 10);
        // Answers the confirmation dialog with its negative button, so nothing is deleted.
        Docs.answer(document, "delete_dialog_tag", DialogInterface.BUTTON_NEGATIVE);
        // Advances the paused main looper by a second so callbacks the earlier touches scheduled,
        // such as a long-press timeout, run before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tap goes to the list 10 px below the second row's top, so the list's own touch
        // handling must still pass it to that row.
        float y = rows.getChildAt(1).getTop() + 10;
        touch(rows, MotionEvent.ACTION_DOWN, 10, y);
        touch(rows, MotionEvent.ACTION_UP, 10, y);
        assertEquals(sheets.get(1)[0], shadowOf(document).getNextStartedActivity().getStringExtra("sheet_id"));
    }

    // a page zoomed, the viewer left with Home and come back to: a swipe while the page loads again stays on it
    @Test
    public void aZoomedPageSwipedWhileItLoadsAgainStays() throws Exception {
        String documentId = Docs.document("Plan", 1L, false, 3);
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("document_id", documentId)
                .putExtra("sheet_id", Docs.sheets(documentId).get(1)[0]);
        // An ActivityController is used instead of Docs.start so the test can run the lifecycle of
        // leaving with Home and coming back.
        ActivityController<SheetViewActivity> controller = Robolectric.buildActivity(SheetViewActivity.class, intent)
                .setup();
        SheetViewActivity viewer = controller.get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 1);
        TouchImageView image = page(viewer, 1);
        image.zoomTo(2f);
        // Pause, stop, restart, start and resume are the calls of leaving with Home and returning;
        // afterwards the zoomed image is hidden while it loads again.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, image.getVisibility());
        // A swipe to the next page while the page reloads must leave the pager on item 1.
        swipe(pager, -1);
        assertEquals(1, pager.getCurrentItem());
    }

    // a page or the whole document re-edited, an image from the gallery (170) or the system camera (171): each
    // opens post-processing with its images
    @Test
    public void reEditAndPickedImagesOpenPostProcessing() throws Exception {
        String documentId = Docs.document("Invoice", 1L, false, 2);
        List<String[]> sheets = Docs.sheets(documentId);
        DocumentViewActivity document = open(documentId);
        // The row's edit action must start post-processing for that one sheet, with its original
        // image path as the only image.
        pages(document, 2).getChildAt(1).findViewById(R.id.popunder_action_edit_delegate).performClick();
        Intent page = next(document);
        assertEquals(sheets.get(1)[0], page.getStringExtra("extra_sheet_id"));
        assertArrayEquals(new String[]{ScanPaths.originalImagePath(documentId, sheets.get(1)[0])},
                page.getStringArrayExtra("extra_uri_image"));

        shadowOf(document).clickMenuItem(R.id.menu_edit);
        // Editing the whole document passes a WorkLoadState instead, which must count both sheets.
        WorkLoadState whole = next(document).getParcelableExtra("extra_work_load_state");
        assertEquals(2, whole.getCount());

        // An empty temp file serves as the gallery pick; the result handed back carries its file
        // Uri.
        File picked = File.createTempFile("gallery", ".jpg");
        shadowOf(document).clickMenuItem(R.id.menu_add_gallery_sheet);
        // receiveResult answers the request the gallery menu item just started, with RESULT_OK and
        // the picked file as data.
        shadowOf(document).receiveResult(shadowOf(document).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent gallery = next(document);
        assertArrayEquals(new String[]{picked.getPath()}, gallery.getStringArrayExtra("extra_uri_image"));
        assertEquals(documentId, gallery.getStringExtra("extra_document_id"));

        // commit writes the system camera preference before the click, so the camera menu item
        // must start ACTION_IMAGE_CAPTURE.
        PreferenceManager.getDefaultSharedPreferences(document).edit().putBoolean("preferences_system_camera", true)
                .commit();
        shadowOf(document).clickMenuItem(R.id.menu_add_camera_sheet);
        Intent shoot = shadowOf(document).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        // The file at the camera path is created before the result arrives, and the result carries
        // no data, so the path handed to post-processing must be cameraImagePath.
        new File(ScanPaths.cameraImagePath()).createNewFile();
        shadowOf(document).receiveResult(shoot, Activity.RESULT_OK, null);
        Intent camera = next(document);
        assertArrayEquals(new String[]{ScanPaths.cameraImagePath()}, camera.getStringArrayExtra("extra_uri_image"));
        assertEquals(documentId, camera.getStringExtra("extra_document_id"));
    }

    /**
     * Takes the next started intent off the queue and asserts that it opens post-processing.
     */
    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostProcessingActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
