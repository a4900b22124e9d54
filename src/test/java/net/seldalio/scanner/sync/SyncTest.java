/*
 * Tests Dropbox sync end to end on a fresh provider. Each test opens SettingsActivity, links an
 * account through the Dropbox preference and the sign-in activity, queues documents, then runs
 * SyncService until the queue is empty. Results are checked by the PDF names that appear in a
 * temporary folder. setUp aims uploads at that folder and clears any sign-in left from an earlier
 * test, so every test starts unlinked. link() is the shared first step, and it returns the Dropbox
 * screen whose preferences queue existing documents or disconnect.
 */
package net.seldalio.scanner.sync;

import static net.seldalio.scanner.sync.SyncFixtures.await;
import static net.seldalio.scanner.sync.SyncFixtures.newDocument;
import static net.seldalio.scanner.sync.SyncFixtures.photo;
import static net.seldalio.scanner.sync.SyncFixtures.queueSize;
import static net.seldalio.scanner.sync.SyncFixtures.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.android.AuthActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.seldalio.scanner.FreshProviderTest;
import net.seldalio.scanner.SettingsActivity;
import net.seldalio.scanner.imagecore.filters.NoneFilter;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.sync.impl.dropbox.DropboxSyncAdapterConfigActivity;
import net.seldalio.scanner.tasks.SheetGenerationTask;
import net.seldalio.scanner.tasks.WorkLoadParams;
import net.seldalio.scanner.types.EditScanState;
import net.seldalio.scanner.types.Point;
import net.seldalio.scanner.types.Quadrilateral;
import net.seldalio.scanner.types.WorkLoadState;
import net.seldalio.scannerfree.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends FreshProviderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private File dropbox;
    private ActivityController<SettingsActivity> settings;
    private Preference dropboxPreference;

    @Before
    public void setUp() throws Exception {
        dropbox = folder.newFolder("dropbox");
        // Tells the Dropbox client which folder receives uploads; uploads() reads that folder back
        // to see what was sent.
        System.setProperty("dropbox.stub.root", dropbox.getPath());
        new AndroidAuthSession(null, null).unlink(); // the sign-in result is static: don't carry it over
        app = RuntimeEnvironment.getApplication();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The Dropbox entry is taken as the first preference of the "preferences_sync" category,
        // so putting another preference ahead of it would make every test tap the wrong row.
        dropboxPreference = ((PreferenceCategory) settings.get().findPreference("preferences_sync")).getPreference(0);
    }

    /** Links Dropbox from its preference, through the local sign-in; returns the Dropbox screen. */
    private DropboxSyncAdapterConfigActivity link() {
        // Precondition: the summary still asks the user to configure, meaning nothing is linked
        // yet.
        assertEquals(app.getString(R.string.preferences_sync_tap_configure), dropboxPreference.getSummary());
        tap(settings.get(), dropboxPreference);
        // Settings is paused before the Dropbox screen is built, as it would be under a new
        // activity; the resume later lets it refresh the summary checked at the end.
        settings.pause();
        ActivityController<DropboxSyncAdapterConfigActivity> screen = Robolectric.buildActivity(
                DropboxSyncAdapterConfigActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup();
        // The Dropbox screen's start must request sign-in; AuthActivity records a token pair in
        // onCreate and finishes right away, so isFinishing is true.
        Intent signIn = shadowOf(screen.get()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(AuthActivity.class, signIn).setup().get().isFinishing());
        screen.pause().resume(); // back from the sign-in
        settings.resume();
        // Both the stored link state and the settings summary must reflect the completed sign-in.
        assertTrue(DropboxSyncAdapterConfigActivity.isLinked(app));
        assertEquals(app.getString(R.string.preferences_sync_tap_change), dropboxPreference.getSummary());
        return screen.get();
    }

    // linked in an earlier run: the Dropbox screen starts no sign-in and stays open when the user leaves and returns
    @Test
    public void aLinkedAccountsScreenStaysOpenAfterLeavingAndComingBack() {
        link();
        new AndroidAuthSession(null, null).unlink(); // a later run: no sign-in result is pending
        tap(settings.get(), dropboxPreference);
        ActivityController<DropboxSyncAdapterConfigActivity> screen = Robolectric.buildActivity(
                DropboxSyncAdapterConfigActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup();
        // No activity started means the screen did not ask for sign-in again while the account was
        // already linked.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        screen.pause().resume();
        assertFalse(screen.get().isFinishing());
    }

    /** Runs the service the scheduler started, until the queue is drained. */
    private void runSyncService() throws InterruptedException {
        // The scheduler must have started SyncService; checking the class stops another service's
        // start intent from being mistaken for it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1; the uploads run off the main thread,
        // which is why await keeps idling the looper.
        Robolectric.buildService(SyncService.class, start).create().startCommand(0, 1);
        // Drained means the queue table has no rows; if that takes more than about 10 s, await
        // fails the test.
        await(() -> queueSize(app) == 0);
    }

    private String[] uploads() {
        String[] names = dropbox.list();
        // File.list gives no fixed order, so the names are sorted before comparing with the
        // expected array.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void linkedSyncExistingUploadsOnePdfPerDocumentAndEmptiesTheQueue() throws Exception {
        newDocument(app, "Receipt");
        newDocument(app, "Tax: 2013");
        DropboxSyncAdapterConfigActivity screen = link();
        tap(screen, screen.findPreference("preferences_sync_dropbox_sync_existing"));
        // Sync existing queues one entry per document: two documents give two entries.
        assertEquals(2, queueSize(app));
        runSyncService();
        // Expected names are in sorted order; "Tax: 2013" becomes "Tax__2013.pdf", so the colon
        // and the space are each replaced by an underscore.
        assertArrayEquals(new String[] { "Receipt.pdf", "Tax__2013.pdf" }, uploads());
        // ISO-8859-1 maps each byte to one char, so the file's first four bytes can be compared
        // with the PDF header "%PDF".
        assertTrue(new String(Files.readAllBytes(new File(dropbox, "Receipt.pdf").toPath()), "ISO-8859-1")
                .startsWith("%PDF"));
    }

    @Test
    public void savingANewDocumentQueuesItAndTheServiceUploadsIt() throws Exception {
        link();
        String photo = photo(new File(folder.getRoot(), "photo.jpg").getPath(), 120, 160);
        WorkLoadState workload = new WorkLoadState(new String[] { photo }, null);
        EditScanState page = workload.getStates()[0];
        // Corners cover the whole 120×160 photo, starting at the top-left and going clockwise, so
        // the page is saved uncropped.
        Quadrilateral whole = new Quadrilateral(new Point[] { new Point(0, 0), new Point(120, 0),
                new Point(120, 160), new Point(0, 160) });
        page.setCorners(whole);
        page.setCropCorners(whole);
        page.setFilter(new NoneFilter());
        WorkLoadParams params = new WorkLoadParams();
        params.state = workload;
        params.documentName = "Saved page";

        // get() blocks until the save task finishes, so the queue count that follows sees its
        // result.
        new SheetGenerationTask(app).execute(new WorkLoadParams[] { params }).get();
        assertEquals(1, queueSize(app));
        runSyncService();
        // The space in "Saved page" becomes an underscore in the uploaded file name.
        assertArrayEquals(new String[] { "Saved_page.pdf" }, uploads());
    }

    @Test
    public void deletedDocumentDoesNotBlockTheQueueAndAfterUnlinkNothingIsUploaded() throws Exception {
        String gone = newDocument(app, "Gone");
        newDocument(app, "Kept");
        DropboxSyncAdapterConfigActivity screen = link();
        tap(screen, screen.findPreference("preferences_sync_dropbox_sync_existing"));
        // The document is deleted after it was queued; the run must still drain the queue and
        // upload only "Kept".
        app.getContentResolver().delete(DocumentColumns.documentUri(gone), null, null);
        runSyncService();
        assertArrayEquals(new String[] { "Kept.pdf" }, uploads());

        // queued, then unlinked before the service ran: dropped, not uploaded
        new File(dropbox, "Kept.pdf").delete();
        // This queues "Kept" again, and that start intent is the one runSyncService consumes
        // below.
        tap(screen, screen.findPreference("preferences_sync_dropbox_sync_existing"));
        settings.pause();
        // Disconnect finishes the Dropbox screen; settings was paused first so its resume can
        // refresh the summary back to "tap to configure".
        tap(screen, screen.findPreference("preferences_sync_dropbox_disconnect"));
        assertTrue(screen.isFinishing());
        settings.resume();
        assertEquals(app.getString(R.string.preferences_sync_tap_configure), dropboxPreference.getSummary());
        runSyncService();
        // Because "Kept.pdf" was deleted from the folder earlier, an empty folder shows that the
        // entry queued before unlinking was dropped, not uploaded.
        assertEquals(0, uploads().length);

        // a document saved while unlinked is not queued
        SyncScheduler.getInstance(app).enqueueDocument(app, newDocument(app, "Later"));
        // enqueueDocument adds nothing while no account is linked.
        assertEquals(0, queueSize(app));
    }
}
