/*
 * Drives PostProcessingActivity through whole flows: corner editing, the filter screen, saving a
 * new document or pages added to an existing one, reset, and work that ends while the screen is
 * stopped, restored or quit. Helpers find the corner and filter fragments by tag and read each
 * one's EditScanState from its arguments. forward clicks a button and polls through Photos.settle
 * until the next screen's button exists and is enabled. save ends the flow and returns the id
 * carried by the DocumentViewActivity intent that follows, and sheets and documentColumn read the
 * provider to check what was written. holdTasks queues AsyncTasks in a list so a test can run them
 * at a chosen point in the lifecycle; every test that holds tasks puts the default executor back
 * with overrideExecutor(null) before going on.
 */
package net.seldalio.scanner.postprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import net.seldalio.scanner.DocumentListActivity;
import net.seldalio.scanner.DocumentViewActivity;
import net.seldalio.scanner.FreshProviderTest;
import net.seldalio.scanner.PostProcessingActivity;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.sync.SyncService;
import net.seldalio.scanner.types.EditScanState;
import net.seldalio.scanner.types.Point;
import net.seldalio.scanner.types.Quadrilateral;
import net.seldalio.scanner.ui.fragments.SheetActions;
import net.seldalio.scanner.util.BitmapUtils;
import net.seldalio.scanner.util.ScanPaths;
import net.seldalio.scannerfree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PostProcessingTest extends FreshProviderTest {
    /**
     * Fragment tags of the corner and filter screens.
     */
    private static final String CORNERS = "corner_fragment_tag", FILTERS = "filter_fragment_tag";
    /**
     * Set by each start and replaced when a test rebuilds the activity; the helpers act on the
     * latest one.
     */
    private ActivityController<PostProcessingActivity> controller;
    private PostProcessingActivity activity;

    @Before
    public void workingDirectoryCleared() { // the app's start deletes what earlier runs left there
        // settle gives up after 3000 rounds, each of 10 ms looper time plus a 5 ms sleep, and
        // throws "timed out".
        Photos.settle(() -> new File(ScanPaths.getWorkingDir()).list().length == 0);
    }

    // statics a process restart would clear: Crouton's queue, and the 2 pooled VelocityTrackers, whose Robolectric
    // shadow keeps the corner drag's movements through clear(); the next test's clock restarts, so they would join
    // its swipes
    @After
    public void staticsCleared() {
        Crouton.cancelAllCroutons();
        // Obtaining both pooled trackers takes them out of the pool, so the next test's swipes do
        // not get ones holding this drag.
        VelocityTracker.obtain();
        VelocityTracker.obtain();
    }

    private void start(Intent intent) {
        // setup takes the activity through create, start and resume to visible; awaitScreen then
        // waits until corner detection enables forward.
        controller = Robolectric.buildActivity(PostProcessingActivity.class, intent).setup();
        activity = controller.get();
        awaitScreen(CORNERS, R.id.forward_button);
    }

    /**
     * Images go in extra_uri_image as a String array; the tests pass a null id for a new document
     * and an existing id to add pages.
     */
    private void start(String documentId, String... images) {
        start(new Intent(RuntimeEnvironment.getApplication(), PostProcessingActivity.class)
                .putExtra("extra_uri_image", images).putExtra("extra_document_id", documentId));
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private View view(String tag, int id) {
        Fragment fragment = fragment(tag);
        // Returns null before the fragment or its view exists, so awaitScreen can poll without
        // failing.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(id);
    }

    private EditScanState state(String tag) {
        // Tests read this once and assert on it after later clicks, which relies on the bundle
        // handing back the object the fragment edits.
        return fragment(tag).getArguments().getParcelable("extra_edit_scan_state");
    }

    private void awaitScreen(String tag, int forwardId) {
        // Forward stays disabled while the screen is still working, so it must both exist and be
        // enabled.
        Photos.settle(() -> view(tag, forwardId) != null && view(tag, forwardId).isEnabled());
    }

    private void forward(String tag, int id, String nextTag, int nextId) {
        // Polls with the next screen's tag and button rather than the current one.
        view(tag, id).performClick();
        awaitScreen(nextTag, nextId);
    }

    /** The filter screen of a drawn photo, once it shows the straightened page. */
    private ImageView filterPreview() throws IOException {
        // The photo is written into the working directory under the camera-image-0.jpg name, 1600
        // wide.
        start(null, Photos.draw(ScanPaths.getWorkingDir() + "camera-image-0.jpg", 1600));
        forward(CORNERS, R.id.forward_button, FILTERS, R.id.forward_button2);
        ImageView preview = (ImageView) view(FILTERS, R.id.corrected_perspective_image);
        // The preview is filled in only once straightening ends, so its drawable is awaited.
        Photos.settle(() -> shown(preview) != null);
        return preview;
    }

    private static View find(View root, Predicate<View> test) {
        // Depth-first: returns the first view, root included, that passes the test, or null. A
        // view that is not a ViewGroup has no children to search.
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Bitmap shown(ImageView view) {
        // Casts to BitmapDrawable, so any other drawable throws.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void touch(View view, long down, long at, int action, float x, float y) {
        // Metastate is 0; down and at are uptime millis, the gesture's start and this event's
        // time.
        view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    // forward on the last filter screen; a new document is named in the dialog; returns the document shown after
    private String save(String name) {
        view(FILTERS, R.id.forward_button2).performClick();
        // A null name skips the dialog, as when adding pages to an existing document; the empty
        // string still goes through it.
        if (name != null) {
            Photos.settle(() -> fragment("save_document_dialog_tag") != null);
            AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment("save_document_dialog_tag")).getDialog();
            ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Photos.settle(activity::isFinishing);
        // The finished activity is taken through pause, stop and destroy before its next started
        // intent is read.
        controller.pause().stop().destroy();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentViewActivity.class.getName(), next.getComponent().getClassName());
        // The saved document's id travels as document_id in the intent that opens it.
        return next.getStringExtra("document_id");
    }

    // sheet id, original, scanned, large and micro thumbnails, in page order
    private static List<String[]> sheets(String documentId) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                DocumentColumns.sheetsUriForDocument(documentId), null, null, null, "sheet_ordinal ASC");
        List<String[]> sheets = new ArrayList<String[]>();
        while (cursor.moveToNext()) {
            String[] sheet = new String[5];
            int i = 0;
            for (String column : new String[] {"sheet_id", "sheet_image_original", "sheet_image_scanned",
                    "sheet_image_thumbnail_large", "sheet_image_thumbnail_micro"}) {
                // getColumnIndexOrThrow fails on a missing column instead of reading index -1.
                sheet[i++] = cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
            sheets.add(sheet);
        }
        cursor.close();
        return sheets;
    }

    private static String documentColumn(String documentId, String column) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                DocumentColumns.documentUri(documentId), null, null, null, null);
        // Assumes the row exists; with none, getString throws.
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        cursor.close();
        return value;
    }

    @Test
    public void cornersAreFoundDraggedWithTheMagnifierToggledAndCrossingOnesRefused() throws Exception {
        start(null, Photos.draw(ScanPaths.getWorkingDir() + "camera-image-0.jpg", 1600));
        EditScanState state = state(CORNERS);
        for (int i = 0; i < 4; i++) { // found on the 800x600 preview of the photo
            assertEquals(Photos.PAGE[i][0] / 2, state.getCorners().getPoint(i).x, 12);
            assertEquals(Photos.PAGE[i][1] / 2, state.getCorners().getPoint(i).y, 12);
        }
        // Until edited, the shown corners equal the crop corners, the detected set the square
        // button later restores.
        assertEquals(state.getCropCorners(), state.getCorners());

        // drag the top-left corner past the top-right one: the magnifier follows while dragging
        View cornersView = view(CORNERS, R.id.camerapicture), magnifier = view(CORNERS, R.id.magnifierview);
        // Corner 0 in image coordinates, mapped through the image matrix to the view coordinates
        // the touch needs.
        float[] at = {state.getCorners().getPoint(0).x, state.getCorners().getPoint(0).y};
        ((ImageView) cornersView).getImageMatrix().mapPoints(at);
        long down = SystemClock.uptimeMillis();
        touch(cornersView, down, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // Ten moves of 100 px, 100 ms apart, end 1000 px right of the corner, past corner 1.
        for (int i = 1; i <= 10; i++) {
            touch(cornersView, down, down + 100 * i, MotionEvent.ACTION_MOVE, at[0] + 100 * i, at[1]);
        }
        // The magnifier appears only once the moves are handled, so it is awaited.
        Photos.settle(() -> magnifier.getVisibility() == View.VISIBLE);
        touch(cornersView, down, down + 1100, MotionEvent.ACTION_UP, at[0] + 1000, at[1]);
        // After ACTION_UP it is GONE immediately, with no wait.
        assertEquals(View.GONE, magnifier.getVisibility());
        assertTrue(state.getCorners().getPoint(0).x > state.getCorners().getPoint(1).x);

        // Crossed corners: forward shows the invalid-corners text and opens neither the
        // perspective nor the filter screen.
        view(CORNERS, R.id.forward_button).performClick();
        String invalid = activity.getString(R.string.error_corners_invalid);
        Photos.settle(() -> find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && invalid.equals(((TextView) v).getText().toString())) != null);
        assertNull(fragment("perspective_fragment_tag"));
        assertNull(fragment(FILTERS));

        view(CORNERS, R.id.square_bounds_button).performClick();
        // The full frame of the 800x600 preview, 0..799 by 0..599.
        assertEquals(new Quadrilateral(new Point[] {new Point(0, 0), new Point(799, 0), new Point(799, 599),
                new Point(0, 599)}), state.getCorners());
        view(CORNERS, R.id.square_bounds_button).performClick();
        assertEquals(state.getCropCorners(), state.getCorners());
        // With the detected corners back, forward reaches the filters.
        forward(CORNERS, R.id.forward_button, FILTERS, R.id.forward_button2);
    }

    @Test
    public void filterScreenShowsTheStraightenedPageEachFilterAndRotates() throws Exception {
        ImageView preview = filterPreview();
        Bitmap page = shown(preview);
        assertTrue(page.getHeight() > page.getWidth() * 1.2); // the portrait page, not the landscape photo
        // Three corners of the preview, sampled 4 px in.
        for (int[] xy : new int[][] {{4, 4}, {page.getWidth() - 5, 4}, {4, page.getHeight() - 5}}) {
            assertTrue(Color.red(page.getPixel(xy[0], xy[1])) > 160); // paper up to the edges, no table left
        }
        assertEquals(View.GONE, view(FILTERS, R.id.advanced_filter_controls).getVisibility()); // free edition

        EditScanState state = state(FILTERS);
        LinearLayout tiles = (LinearLayout) view(FILTERS, R.id.processing_effects_container);
        // Six tiles. Each click changes the preview, makes the state's filter label match the
        // tile's label, and marks the tile with 0xFF0099CC.
        assertEquals(6, tiles.getChildCount());
        for (int i = 0; i < 6; i++) {
            Bitmap before = shown(preview);
            ImageView tile = (ImageView) tiles.getChildAt(i).findViewById(R.id.effect_image);
            tile.performClick();
            // Compared by identity: a new bitmap object means the filter result has arrived.
            Photos.settle(() -> shown(preview) != before);
            TextView label = (TextView) tiles.getChildAt(i).findViewById(R.id.effect_label);
            assertEquals(label.getText().toString(), activity.getString(state.getFilter().getLabel()));
            assertEquals(0xFF0099CC, ((ColorDrawable) tile.getBackground()).getColor());
            if (i == 3) { // grayscale
                int pixel = shown(preview).getPixel(page.getWidth() / 2, page.getHeight() / 2);
                assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
            }
        }

        // Rotation swaps the preview's sides: right gives 90, then two lefts give 270 (90 - 180
        // wrapped), so the height is then the original width.
        int width = shown(preview).getWidth(), height = shown(preview).getHeight();
        view(FILTERS, R.id.rotate_right).performClick();
        assertEquals(90, state.getRotationDegrees());
        assertEquals(height, shown(preview).getWidth());
        view(FILTERS, R.id.rotate_left).performClick();
        view(FILTERS, R.id.rotate_left).performClick();
        assertEquals(270, state.getRotationDegrees());
        assertEquals(width, shown(preview).getHeight());
    }

    @Test
    public void savingANewDocumentWritesItsPageFilesRowsThumbnailAndQueuesItForSync() throws Exception {
        String photo = Photos.draw(ScanPaths.getWorkingDir() + "camera-image-0.jpg", 1600); // as the camera leaves it
        start(null, photo);
        forward(CORNERS, R.id.forward_button, FILTERS, R.id.forward_button2);
        // A new document gets its name from the dialog.
        String documentId = save("Receipts");

        assertEquals("Receipts", documentColumn(documentId, DocumentColumns.NAME_COLUMN));
        List<String[]> sheets = sheets(documentId);
        assertEquals(1, sheets.size());
        // Columns 1 to 4 (original, scanned, large and micro thumbnails) are each non-empty.
        for (int i = 1; i < 5; i++) {
            assertTrue(new File(sheets.get(0)[i]).length() > 0);
        }
        assertFalse(Photos.isOpen(sheets.get(0)[3]) || Photos.isOpen(sheets.get(0)[4])); // the thumbnails' files
        assertFalse(new File(photo).exists()); // moved out of the working directory
        // The scanned image is taller than wide: the portrait page, not the landscape photo.
        assertTrue(BitmapUtils.decodeBounds(sheets.get(0)[2]).outHeight > BitmapUtils.decodeBounds(sheets.get(0)[2]).outWidth);
        // The micro thumbnail is 96 wide.
        assertEquals(96, BitmapUtils.decodeBounds(sheets.get(0)[4]).outWidth);
        // The document's current thumbnail is that micro thumbnail's path.
        assertEquals(sheets.get(0)[4], documentColumn(documentId, DocumentColumns.CURRENT_THUMB_COLUMN));
        // The save starts SyncService as the next started service.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
    }

    @Test
    public void pagesAddedToADocumentFollowItsPagesInOrderAndAReEditedPageIsRegenerated() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // d1 begins with the one sheet d1-0.
        Photos.document("d1", 1, Photos.draw(new File(cache, "old.jpg").getPath(), 1600));
        String first = Photos.draw(new File(cache, "first.jpg").getPath(), 1600);
        // 2000 wide, so the two new pages can be told apart by the size of their originals.
        String second = Photos.draw(new File(cache, "second.jpg").getPath(), 2000);
        start("d1", first, second);
        assertEquals(View.INVISIBLE, view(CORNERS, R.id.back_button).getVisibility());
        assertEquals(View.INVISIBLE, view(CORNERS, R.id.back_button_label).getVisibility()); // and its word
        forward(CORNERS, R.id.forward_button, FILTERS, R.id.forward_button2);
        // Forward on the first page's filters leads to the second page's corners.
        forward(FILTERS, R.id.forward_button2, CORNERS, R.id.forward_button);
        assertEquals(second, state(CORNERS).getName());
        forward(CORNERS, R.id.back_button, FILTERS, R.id.forward_button2); // back to the first page's filters
        assertEquals(first, state(FILTERS).getName());
        forward(FILTERS, R.id.forward_button2, CORNERS, R.id.forward_button);
        forward(CORNERS, R.id.forward_button, FILTERS, R.id.forward_button2);
        // Saving into an existing document returns its id with no name dialog.
        assertEquals("d1", save(null));

        List<String[]> sheets = sheets("d1");
        // One old page plus two new ones, appended after d1-0.
        assertEquals(3, sheets.size());
        assertEquals("d1-0", sheets.get(0)[0]);
        // Originals keep full photo width, so 1600 then 2000 proves the order.
        assertEquals(1600, BitmapUtils.decodeBounds(sheets.get(1)[1]).outWidth);
        assertEquals(2000, BitmapUtils.decodeBounds(sheets.get(2)[1]).outWidth);
        assertTrue(new File(first).exists()); // copied from outside the app's folder

        // re-edit the first page: the same sheet is written again, no page is added
        assertEquals(1600, BitmapUtils.decodeBounds(sheets.get(0)[2]).outWidth); // still the unprocessed photo
        SheetActions.editSheet(activity, "d1", "d1-0");
        // editSheet starts an intent for sheet d1-0, which is replayed into a fresh
        // PostProcessingActivity.
        start(shadowOf(activity).getNextStartedActivity());
        forward(CORNERS, R.id.forward_button, FILTERS, R.id.forward_button2);
        // One right turn makes the regenerated scan landscape.
        view(FILTERS, R.id.rotate_right).performClick();
        assertEquals("d1", save(null));
        assertEquals(3, sheets("d1").size());
        assertEquals("d1-0", sheets("d1").get(0)[0]);
        // The paths were read before the re-edit, so this relies on the same sheet being rewritten
        // at the same path.
        android.graphics.BitmapFactory.Options regenerated = BitmapUtils.decodeBounds(sheets.get(0)[2]);
        // Wider than tall and under 1600: only the page area is kept, then turned.
        assertTrue(regenerated.outWidth > regenerated.outHeight && regenerated.outWidth < 1600); // the page, turned
    }

    @Test
    public void photosFromTheGalleryAndTheSystemCameraReachPostProcessingAndAreSaved() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        Photos.document("d1", 1, Photos.draw(new File(cache, "old.jpg").getPath(), 1600));
        String picked = Photos.draw(new File(cache, "picked.jpg").getPath(), 1600);
        ActivityController<DocumentViewActivity> viewer = Robolectric.buildActivity(DocumentViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DocumentViewActivity.class).putExtra("document_id", "d1"));
        Activity documentView = viewer.setup().get();
        // The gallery item starts a pick intent, and its result carries a file Uri to the drawn
        // photo.
        shadowOf(documentView).clickMenuItem(R.id.menu_add_gallery_sheet);
        Intent pick = shadowOf(documentView).getNextStartedActivity();
        shadowOf(documentView).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
        Intent edit = shadowOf(documentView).getNextStartedActivity();
        // The document view then starts post-processing with the picked path as the first image.
        assertEquals(picked, edit.getStringArrayExtra("extra_uri_image")[0]);
        viewer.pause();
        start(edit);
        forward(CORNERS, R.id.forward_button, FILTERS, R.id.forward_button2);
        assertEquals("d1", save(null));
        assertEquals(2, sheets("d1").size());

        // With the system camera preference on, new document launches ACTION_IMAGE_CAPTURE.
        PreferenceManager.getDefaultSharedPreferences(documentView).edit().putBoolean("preferences_system_camera", true).commit();
        ActivityController<DocumentListActivity> lister = Robolectric.buildActivity(DocumentListActivity.class);
        Activity list = lister.setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_new_document);
        Intent capture = shadowOf(list).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Photos.draw(ScanPaths.cameraImagePath(), 1600); // the system camera writes EXTRA_OUTPUT
        // Null result data: the photo is taken from the path the camera already wrote.
        shadowOf(list).receiveResult(capture, Activity.RESULT_OK, null);
        lister.pause();
        start(shadowOf(list).getNextStartedActivity());
        forward(CORNERS, R.id.forward_button, FILTERS, R.id.forward_button2);
        String documentId = save(""); // an empty name gives the dated default
        // The dated default is "Document " plus today in MMMM dd, yyyy, in the default locale.
        assertEquals("Document " + new SimpleDateFormat("MMMM dd, yyyy").format(new Date()),
                documentColumn(documentId, DocumentColumns.NAME_COLUMN));
        assertEquals(1, sheets(documentId).size());
    }

    // a picture from the system camera is refused for a document with 5 pages, and becomes page 5 of one with 4
    @Test
    public void aSystemCameraPictureIsAddedUpToTheFifthPage() throws Exception {
        String old = Photos.draw(new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.jpg").getPath(), 1600);
        Photos.document("d5", 5, old);
        Photos.document("d4", 4, old);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preferences_system_camera", true).commit();
        Intent[] edits = new Intent[2];
        DocumentViewActivity[] views = new DocumentViewActivity[2];
        // i = 0 opens d5 and i = 1 opens d4.
        for (int i = 0; i < 2; i++) {
            views[i] = Robolectric.buildActivity(DocumentViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    DocumentViewActivity.class).putExtra("document_id", "d" + (5 - i))).setup().get();
            shadowOf(views[i]).clickMenuItem(R.id.menu_add_camera_sheet);
            Intent capture = shadowOf(views[i]).getNextStartedActivity();
            Photos.draw(ScanPaths.cameraImagePath(), 1600); // the system camera writes EXTRA_OUTPUT
            shadowOf(views[i]).receiveResult(capture, Activity.RESULT_OK, null);
            edits[i] = shadowOf(views[i]).getNextStartedActivity();
        }
        // d5 gets no edit screen; the dialog under upgrade_tag shows sheet_limit_reached instead.
        assertNull(edits[0]);
        DialogFragment upgrade = (DialogFragment) views[0].getSupportFragmentManager().findFragmentByTag("upgrade_tag");
        assertEquals(views[0].getString(R.string.sheet_limit_reached),
                ((TextView) upgrade.getDialog().findViewById(R.id.upgrade_error)).getText().toString());
        assertEquals(5, sheets("d5").size());

        start(edits[1]);
        forward(CORNERS, R.id.forward_button, FILTERS, R.id.forward_button2);
        assertEquals("d4", save(null));
        // d4 gains its fifth page.
        assertEquals(5, sheets("d4").size());
    }

    // the reset item drops every edit after OK, back on the first page's corners; Cancel keeps them
    @Test
    public void resetDropsTheEditsOfEveryPageOnlyAfterOk() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        String first = Photos.draw(new File(cache, "first.jpg").getPath(), 1600);
        String second = Photos.draw(new File(cache, "second.jpg").getPath(), 1600);
        start(null, first, second);
        // A copy of the detected corners, kept before the square button replaces them.
        Quadrilateral found = new Quadrilateral(state(CORNERS).getCorners());
        view(CORNERS, R.id.square_bounds_button).performClick();
        assertFalse(found.equals(state(CORNERS).getCorners()));
        forward(CORNERS, R.id.forward_button, FILTERS, R.id.forward_button2);
        ((LinearLayout) view(FILTERS, R.id.processing_effects_container)).getChildAt(3)
                .findViewById(R.id.effect_image).performClick();
        assertNotNull(state(FILTERS).getFilter());
        forward(FILTERS, R.id.forward_button2, CORNERS, R.id.forward_button);

        // Cancel keeps the second page on screen.
        reset(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(second, state(CORNERS).getName());
        reset(DialogInterface.BUTTON_POSITIVE);
        // OK goes back to the first page, with its detected corners restored and no filter.
        Photos.settle(() -> first.equals(state(CORNERS).getName()));
        awaitScreen(CORNERS, R.id.forward_button);
        assertEquals(found, state(CORNERS).getCorners());
        assertNull(state(CORNERS).getFilter());
    }

    // Cancel in the name dialog saves nothing; OK then saves the one document
    @Test
    public void cancellingTheNameDialogSavesNothing() throws Exception {
        start(null, Photos.draw(ScanPaths.getWorkingDir() + "camera-image-0.jpg", 1600));
        forward(CORNERS, R.id.forward_button, FILTERS, R.id.forward_button2);
        view(FILTERS, R.id.forward_button2).performClick();
        Photos.settle(() -> fragment("save_document_dialog_tag") != null);
        ((AlertDialog) ((DialogFragment) fragment("save_document_dialog_tag")).getDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits until the dialog fragment is removed before saving again.
        Photos.settle(() -> fragment("save_document_dialog_tag") == null);
        String documentId = save("Receipts");
        Cursor documents = RuntimeEnvironment.getApplication().getContentResolver().query(
                DocumentColumns.documentsUri, null, null, null, null);
        // Exactly one document row: the cancelled attempt wrote none.
        assertEquals(1, documents.getCount());
        documents.close();
        assertEquals("Receipts", documentColumn(documentId, DocumentColumns.NAME_COLUMN));
    }

    // the photo of a page added to a document is gone by the save: the save reports it, the document is unchanged
    @Test
    public void aPageThatCannotBeSavedIsReportedNotShownAsSaved() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        Photos.document("d1", 1, Photos.draw(new File(cache, "old.jpg").getPath(), 1600));
        String picked = Photos.draw(new File(cache, "picked.jpg").getPath(), 1600);
        start("d1", picked);
        forward(CORNERS, R.id.forward_button, FILTERS, R.id.forward_button2);
        // The photo is deleted after the filter screen is ready, so the failure comes only at save
        // time.
        assertTrue(new File(picked).delete());
        view(FILTERS, R.id.forward_button2).performClick();
        Photos.settle(() -> fragment("fragment_alert_dialog") != null);
        // No next screen is started, and d1 keeps its single sheet.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, sheets("d1").size());
    }

    // AsyncTasks started from here on wait in the list, as on a busy device, until the test runs them
    private static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<Runnable>();
        // Each task's Runnable is added to the list instead of being run; overrideExecutor(null)
        // restores execution for later tasks but leaves held ones waiting.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    // the screen stops (Home) while a filter is applied, which lets the page's bitmap go: back, the filter shows
    @Test
    public void aFilterShowsAfterTheScreenStoppedWhileItWasApplied() throws Exception {
        ImageView preview = filterPreview();
        // Held from here, so the filter's work is queued, not run.
        List<Runnable> held = holdTasks();
        ((LinearLayout) view(FILTERS, R.id.processing_effects_container)).getChildAt(3)
                .findViewById(R.id.effect_image).performClick();
        // The screen stops before the held filter work runs.
        controller.pause().stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The first task held after the tile click.
        held.get(0).run();
        controller.start().resume();
        // After start and resume the preview is set again and shows tile 3's grayscale result.
        Photos.settle(() -> shown(preview) != null);
        int pixel = shown(preview).getPixel(shown(preview).getWidth() / 2, shown(preview).getHeight() / 2);
        assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
    }

    // the process is killed in the background while the page is straightened: restored, the screen reports the
    // lost step
    @Test
    public void aScreenRestoredAfterTheProcessDiedWhileStraighteningReportsIt() throws Exception {
        start(null, Photos.draw(ScanPaths.getWorkingDir() + "camera-image-0.jpg", 1600));
        // The straightening task is held and never run, as if the process died with it.
        holdTasks();
        view(CORNERS, R.id.forward_button).performClick();
        Photos.settle(() -> fragment("perspective_fragment_tag") != null);
        ShadowPausedAsyncTask.overrideExecutor(null);
        Bundle saved = new Bundle();
        // State is saved after stop, and a new controller is set up from that bundle as a restart
        // would be.
        controller.pause().stop().saveInstanceState(saved).destroy();
        controller = Robolectric.buildActivity(PostProcessingActivity.class, activity.getIntent()).setup(saved);
        activity = controller.get();
        // The restored screen reports the lost step in an alert dialog.
        Photos.settle(() -> fragment("fragment_alert_dialog") != null);
    }

    // the save ends while the screen is left with Home: back, the screen shows the saved document
    @Test
    public void aSaveEndingWhileTheScreenIsAwayShowsTheDocumentOnReturn() throws Exception {
        start(null, Photos.draw(ScanPaths.getWorkingDir() + "camera-image-0.jpg", 1600));
        forward(CORNERS, R.id.forward_button, FILTERS, R.id.forward_button2);
        List<Runnable> held = holdTasks();
        view(FILTERS, R.id.forward_button2).performClick();
        Photos.settle(() -> fragment("save_document_dialog_tag") != null);
        ((AlertDialog) ((DialogFragment) fragment("save_document_dialog_tag")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the save's task is queued.
        Photos.settle(() -> !held.isEmpty());
        ShadowPausedAsyncTask.overrideExecutor(null);
        controller.pause().stop();
        // The save ends while the screen is stopped, and idle delivers its main-thread result.
        held.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        controller.start().resume();
        // On return the activity finishes and opens DocumentViewActivity.
        Photos.settle(activity::isFinishing);
        assertEquals(DocumentViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // the user quits while the corners are found: the detection ends after the screen is gone
    @Test
    public void quittingWhileTheCornersAreFoundEndsQuietly() throws Exception {
        String photo = Photos.draw(ScanPaths.getWorkingDir() + "camera-image-0.jpg", 1600);
        List<Runnable> held = holdTasks();
        // Built without start because start waits for corner detection, which is held here.
        controller = Robolectric.buildActivity(PostProcessingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PostProcessingActivity.class).putExtra("extra_uri_image", new String[] {photo})).setup();
        activity = controller.get();
        Photos.settle(() -> !held.isEmpty());
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Back asks whether to quit; OK finishes the activity.
        activity.onBackPressed();
        Photos.settle(() -> fragment("quit_fragment_tag") != null);
        ((AlertDialog) ((DialogFragment) fragment("quit_fragment_tag")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Photos.settle(activity::isFinishing);
        controller.pause().stop().destroy();
        // The held tasks run only after destroy; the test passes if neither they nor the idle
        // throw.
        for (Runnable task : held) {
            task.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the reset dialog from the menu, presses the given button, and waits until the dialog
     * fragment is gone.
     */
    private void reset(int button) {
        shadowOf(activity).clickMenuItem(R.id.menu_reset);
        Photos.settle(() -> fragment("reset_fragment_tag") != null);
        ((AlertDialog) ((DialogFragment) fragment("reset_fragment_tag")).getDialog()).getButton(button).performClick();
        Photos.settle(() -> fragment("reset_fragment_tag") == null);
    }
}
