/*
 * Tests export and import of documents: sharing a document or one page must start a share chooser
 * whose ACTION_SEND carries a file of the right type and name, and an image shared in from
 * elsewhere must be copied into the working directory and opened in post-processing, or refused.
 * The export tests reuse DocumentViewTest.open and pages to reach the document screen and read the
 * exported PDF as text to count its page, box, footer and image-placement entries. IdleWhenGone
 * and an inline AsyncTask executor let the last test make the copy's result arrive at chosen
 * points of the receiver's lifecycle.
 */
package net.seldalio.scanner.documents;

import static net.seldalio.scanner.documents.Docs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.seldalio.scanner.DocumentViewActivity;
import net.seldalio.scanner.ExportFileReceiverActivity;
import net.seldalio.scanner.FreshProviderTest;
import net.seldalio.scanner.PostProcessingActivity;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.util.ScanPaths;
import net.seldalio.scannerfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ExportShareTest extends FreshProviderTest {

    /** The file handed to the share chooser, which must send it as the given type. */
    static File shared(String type) {
        // A one-element array holds the found intent because a lambda cannot assign a local, and
        // getNextStartedActivity removes each intent it returns, so the one found must be kept.
        Intent[] chooser = new Intent[1];
        // Polls until an activity start is queued, since the export may finish after the click
        // returns.
        waitFor(() -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        // The stream is a file Uri whose path is the exported file.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.exists());
        return file;
    }

    static int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches: "a/b/" split on "/" gives a, b and an empty string, 3 - 1 = 2.
        // Pattern.quote keeps characters such as [ and ] literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    // the whole document as PDF: one page per sheet, page size and layout from the settings, the free edition's
    // footer below the image, under the sanitised name; one page as PDF and as JPEG
    @Test
    public void exportsDocumentAndPagesToTheShareChooser() throws Exception {
        // The page size is stored as 612x792 with landscape layout; the test expects the MediaBox
        // with the two swapped, 792 by 612, and commit saves both before the export reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preferences_page_size", "612x792").putString("preferences_page_layout", "landscape")
                .commit();
        String documentId = Docs.document("Q3/2024: report", 1L, false, 2);
        List<String[]> sheets = Docs.sheets(documentId);
        DocumentViewActivity document = DocumentViewTest.open(documentId);
        shadowOf(document).clickMenuItem(R.id.menu_share);
        File pdf = shared("application/pdf");
        // The title Q3/2024: report becomes Q3_2024__report: the slash, the colon and the space
        // each turn into an underscore.
        assertEquals("Q3_2024__report.pdf", pdf.getName());
        // ISO-8859-1 maps each byte to one char, so binary image data does not break the string
        // and the text markers can be searched.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF-1.2"));
        // The trailing CRLF keeps a /Type /Pages entry out of the count, since it continues with
        // an s.
        assertEquals(2, count(content, "/Type /Page\r\n"));
        assertEquals(2, count(content, "/MediaBox [ 0 0 792 612 ]"));
        // The free edition's footer text appears once per page.
        assertEquals(2, count(content, "(Handy Scanner for Android) Tj"));
        // Each "q w 0 0 h x y cm" places an image of height h with its bottom at y; the image must
        // start at or above 15 and end within the 612-point page height, so y 15 with h 597 is the
        // tallest fit.
        Matcher placed = Pattern.compile("q (\\d+) 0 0 (\\d+) (\\d+) (\\d+) cm").matcher(content);
        while (placed.find()) {
            int bottom = Integer.parseInt(placed.group(4));
            assertTrue(placed.group(), bottom >= 15 && bottom + Integer.parseInt(placed.group(2)) <= 612);
        }

        ListView rows = DocumentViewTest.pages(document, 2);
        rows.getChildAt(1).findViewById(R.id.popunder_action_share_jpeg_delegate).performClick();
        File jpeg = shared("image/jpeg");
        // A single page's file name ends with the page's 1-based number: the second sheet gives
        // -2.
        assertEquals("Q3_2024__report-2.jpg", jpeg.getName());
        // The JPEG share is byte for byte the sheet's stored image, the third field of its
        // Docs.sheets entry.
        assertArrayEquals(Files.readAllBytes(new File(sheets.get(1)[2]).toPath()), Files.readAllBytes(jpeg.toPath()));

        rows.getChildAt(0).findViewById(R.id.popunder_action_share_pdf_delegate).performClick();
        File page = shared("application/pdf");
        assertEquals("Q3_2024__report-1.pdf", page.getName());
        // A single-page PDF must hold exactly one page object.
        assertEquals(1, count(new String(Files.readAllBytes(page.toPath()), StandardCharsets.ISO_8859_1),
                "/Type /Page\r\n"));
    }

    // with 20 documents stored the free edition refuses a 21st; with 19 the image reaches post-processing
    @Test
    public void anImageSharedByAnotherAppReachesPostProcessingBelowTheDocumentLimit() throws Exception {
        File image = File.createTempFile("shared", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        String last = null;
        for (int i = 0; i < 20; i++) {
            // Twenty documents with no sheets, dated 0 to 19; the id of the last is kept so one
            // can be removed later.
            last = Docs.document("Doc " + i, i, false, 0);
        }
        ExportFileReceiverActivity refused = Docs.start(ExportFileReceiverActivity.class, send);
        // The refusal shows the upgrade dialog under upgrade_tag with the document-limit message.
        DialogFragment upgrade = (DialogFragment) refused.getSupportFragmentManager().findFragmentByTag("upgrade_tag");
        assertEquals(refused.getString(R.string.document_limit_reached),
                Docs.text(upgrade.getDialog().getWindow().getDecorView(), R.id.upgrade_error));
        Docs.idle();
        // While refused, no post-processing starts and the document count stays at 20.
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertEquals(20, Docs.count(DocumentColumns.documentsUri));

        // Deleting one document leaves 19, below the limit, so the same share is accepted.
        Docs.resolver().delete(DocumentColumns.documentUri(last), null, null);
        ExportFileReceiverActivity receiver = Docs.start(ExportFileReceiverActivity.class, send);
        waitFor(receiver::isFinishing);
        Intent next = shadowOf(receiver).getNextStartedActivity();
        assertEquals(PostProcessingActivity.class.getName(), next.getComponent().getClassName());
        File copy = new File(next.getStringArrayExtra("extra_uri_image")[0]);
        // The copy keeps the shared file's name inside the working directory, and its four bytes
        // must match the original.
        assertEquals(new File(ScanPaths.getWorkingDir(), image.getName()), copy);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
    }

    // a file of the app's own storage, handed over as a share, is not copied out
    @Test
    public void aShareOfTheAppsOwnFileIsRefused() throws Exception {
        // The file lives in the app's private files directory.
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "page.jpg");
        Files.write(own.toPath(), new byte[]{1, 2, 3, 4});
        ExportFileReceiverActivity receiver = Docs.start(ExportFileReceiverActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own)));
        waitFor(receiver::isFinishing);
        assertNull(shadowOf(receiver).getNextStartedActivity());
        // No post-processing starts and no copy named page.jpg appears in the working directory.
        assertFalse(new File(ScanPaths.getWorkingDir(), own.getName()).exists());
    }

    /** Idles the main looper once an activity is gone, as between the two activities of a turned screen. */
    static class IdleWhenGone implements Application.ActivityLifecycleCallbacks {
        /**
         * Runs after an activity is destroyed, which during recreate falls after the old receiver
         * is gone and before the new one is created, so a result queued on the main looper is
         * delivered in that gap.
         */
        public void onActivityPostDestroyed(Activity activity) {
            Docs.idle();
        }
        public void onActivityCreated(Activity activity, Bundle state) {}
        public void onActivityStarted(Activity activity) {}
        public void onActivityResumed(Activity activity) {}
        public void onActivityPaused(Activity activity) {}
        public void onActivityStopped(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        public void onActivityDestroyed(Activity activity) {}
    }

    /**
     * Waits for the receiver to finish, then checks that it started post-processing.
     */
    static void assertPostProcessing(Activity receiver) {
        waitFor(receiver::isFinishing);
        Intent next = shadowOf(receiver).getNextStartedActivity();
        assertEquals(PostProcessingActivity.class.getName(), next.getComponent().getClassName());
    }

    // the shared image's copy ends while its screen is left with Home, or while the screen turns: back or turned,
    // the screen takes the copy to post-processing
    @Test
    public void aCopyEndingWhileTheScreenIsAwayOrTurningReachesPostProcessing() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File.createTempFile("turned", ".jpg")));
        // the copy runs at once, its result waits on the main looper
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        ActivityController<ExportFileReceiverActivity> away =
                Robolectric.buildActivity(ExportFileReceiverActivity.class, send).create().start().resume();
        away.pause().stop();
        // Idling while stopped delivers the copy's result while the screen is away.
        Docs.idle();
        // On return the receiver must still move on to post-processing.
        away.restart().start().resume();
        assertPostProcessing(away.get());

        ActivityController<ExportFileReceiverActivity> turned =
                Robolectric.buildActivity(ExportFileReceiverActivity.class, send).create().start().resume();
        // During recreate the callback idles the looper between the destroy and the new create, so
        // the copy's result arrives while no receiver exists.
        IdleWhenGone idle = new IdleWhenGone();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(idle);
        turned.recreate();
        // Unregistered so later activity destructions do not idle the looper.
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(idle);
        // turned.get() is the recreated receiver, which must take the copy on to post-processing.
        assertPostProcessing(turned.get());
    }
}
