/*
 * Robolectric tests drive the settings screen through its preference widgets and then check that
 * the stored values reach PDF export, the save task and post-processing. They also check that
 * premium choices open the upgrade screen instead of being stored, and that backup and restore
 * round-trip the documents database. Before each test, open() builds a fresh activity and its
 * default preferences, and croutonsCleared() runs afterwards. Most list choices go through
 * choose(). The restore test swaps in a security manager for the duration of one tap and always
 * removes it in a finally block.
 */
package net.seldalio.scanner.settings;

import static net.seldalio.scanner.sync.SyncFixtures.await;
import static net.seldalio.scanner.sync.SyncFixtures.idle;
import static net.seldalio.scanner.sync.SyncFixtures.newDocument;
import static net.seldalio.scanner.sync.SyncFixtures.photo;
import static net.seldalio.scanner.sync.SyncFixtures.pick;
import static net.seldalio.scanner.sync.SyncFixtures.shows;
import static net.seldalio.scanner.sync.SyncFixtures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import net.seldalio.scanner.FreshProviderTest;
import net.seldalio.scanner.PostProcessingActivity;
import net.seldalio.scanner.SettingsActivity;
import net.seldalio.scanner.SettingsUpgradeActivity;
import net.seldalio.scanner.imagecore.filters.Filter;
import net.seldalio.scanner.imagecore.filters.GrayscaleFilter;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.tasks.ExportParams;
import net.seldalio.scanner.tasks.ExportTask;
import net.seldalio.scanner.tasks.SheetGenerationTask;
import net.seldalio.scanner.types.EditScanState;
import net.seldalio.scanner.util.ScanPaths;
import net.seldalio.scannerfree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends FreshProviderTest {
    /**
     * Replaced before every test by open(), so no state carries between tests.
     */
    private SettingsActivity activity;
    private SharedPreferences prefs;

    @Before
    public void open() {
        // setup() runs the activity through create, start and resume, so its preferences exist
        // before any findPreference call.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void croutonsCleared() { // the queue is static: a message left behind holds back the next test's
        Crouton.cancelAllCroutons();
    }

    /**
     * Taps the list, picks the entry whose value is given, and checks both the stored string and
     * the summary. It returns the value so callers can parse it. The value must be one of the
     * list's entry values; otherwise indexOf yields -1.
     */
    private String choose(String key, String value) {
        ListPreference list = (ListPreference) activity.findPreference(key);
        tap(activity, list);
        pick(Arrays.asList(list.getEntryValues()).indexOf(value));
        assertEquals(value, prefs.getString(key, null));
        // A summary equal to the chosen entry shows that the screen refreshes the summary after
        // each change.
        assertEquals(list.getEntry(), list.getSummary());
        return value;
    }

    @Test
    public void showsEachPreferenceAndWhatItStoresIsWhatExportAndScanningUse() throws Exception {
        for (String key : new String[] { "preferences_scan_quality", "preferences_adv_controls",
                "preferences_export_quality", "preferences_page_size", "preferences_page_layout",
                "preferences_enhancement_default", "preferences_detect_corners", "preferences_system_camera",
                "preferences_backup", "preferences_restore" }) {
            assertNotNull(key, activity.findPreference(key));
        }
        PreferenceCategory sync = (PreferenceCategory) activity.findPreference("preferences_sync");
        // Only one sync entry is listed, and its title is the Dropbox adapter string.
        assertEquals(1, sync.getPreferenceCount());
        assertEquals(activity.getString(R.string.sync_adapter_dropbox), sync.getPreference(0).getTitle());

        // The getBoolean defaults are the opposite of the asserted values, so each assertion
        // passes only if the tap actually stored the toggled value.
        tap(activity, activity.findPreference("preferences_detect_corners"));
        assertFalse(prefs.getBoolean("preferences_detect_corners", true));
        tap(activity, activity.findPreference("preferences_system_camera"));
        assertTrue(prefs.getBoolean("preferences_system_camera", false));
        // Picked by hand rather than with choose(), so its summary is not checked; "low" is
        // accepted, unlike "high" in the upgrade test.
        ListPreference scanQuality = (ListPreference) activity.findPreference("preferences_scan_quality");
        tap(activity, scanQuality);
        pick(Arrays.asList(scanQuality.getEntryValues()).indexOf("low"));
        assertEquals("low", prefs.getString("preferences_scan_quality", null));
        choose("preferences_enhancement_default", "grayscale");

        ListPreference sizes = (ListPreference) activity.findPreference("preferences_page_size");
        // Takes the last size value and splits it on "x". For example, "595x842" gives size =
        // ["595", "842"].
        String[] size = choose("preferences_page_size", sizes.getEntryValues()[sizes.getEntryValues().length - 1]
                .toString()).split("x");
        choose("preferences_page_layout", "landscape");
        ListPreference qualities = (ListPreference) activity.findPreference("preferences_export_quality");
        // The first quality value must parse as an integer, because it is compared with the save
        // task's field below.
        String quality = choose("preferences_export_quality", qualities.getEntryValues()[0].toString());

        // the PDF export lays the pages out as chosen: landscape turns the chosen size
        String documentId = newDocument(activity, "Settings");
        ExportParams params = new ExportParams();
        params.exportId = documentId;
        params.exportType = 1;
        params.taskType = 1;
        params.outputPath = ScanPaths.getWorkingDir() + "settings.pdf";
        params.fitToPage = true;
        // get() blocks until the export finishes, so the file exists when it is read next.
        new ExportTask(activity).execute(new ExportParams[] { params }).get();
        // ISO-8859-1 maps every byte to one char, so the binary PDF can be searched as text
        // without decoding errors.
        String pdf = new String(Files.readAllBytes(new File(params.outputPath).toPath()), StandardCharsets.ISO_8859_1);
        // With the example above, landscape expects "/MediaBox [ 0 0 842 595 ]", which is the
        // chosen size with its two numbers swapped.
        assertTrue(pdf.contains("/MediaBox [ 0 0 " + size[1] + " " + size[0] + " ]"));

        // the save task writes the scans at the chosen quality and size
        SheetGenerationTask save = new SheetGenerationTask(activity);
        assertEquals(Integer.parseInt(quality), field(save, "exportQuality"));
        // Expected to be 4 after scan quality was set to "low" earlier in this test.
        assertEquals(4, field(save, "downsampleFactor"));

        // corner detection off: the whole photo is taken; then the chosen default filter
        assertTrue(defaultFilterOfPostProcessing() instanceof GrayscaleFilter);
    }

    /** Post-processing a photo: the filter screen starts with the default filter. */
    private Filter defaultFilterOfPostProcessing() throws Exception {
        // Creates a 600 by 800 photo under the working directory and passes its path as a
        // one-element array extra.
        String photo = photo(ScanPaths.getWorkingDir() + "camera-image-0.jpg", 600, 800);
        PostProcessingActivity post = Robolectric.buildActivity(PostProcessingActivity.class,
                new Intent(activity, PostProcessingActivity.class).putExtra("extra_uri_image", new String[] { photo }))
                .setup().get();
        // The forward button is clicked only once it is enabled, so the flow moves from the corner
        // screen to the filter screen.
        View forward = screen(post, "corner_fragment_tag", R.id.forward_button);
        await(forward::isEnabled);
        forward.performClick();
        screen(post, "filter_fragment_tag", R.id.forward_button2);
        Fragment filters = post.getSupportFragmentManager().findFragmentByTag("filter_fragment_tag");
        // The filter fragment shares the EditScanState through its arguments; its filter is filled
        // in later, so the next line waits for it.
        EditScanState state = filters.getArguments().getParcelable("extra_edit_scan_state");
        await(() -> state.getFilter() != null);
        return state.getFilter();
    }

    /**
     * Waits until the fragment with the tag exists and has a view, then finds the view by id
     * inside that fragment.
     */
    private static View screen(PostProcessingActivity post, String tag, int id) throws Exception {
        FragmentManager fragments = post.getSupportFragmentManager();
        await(() -> fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).getView() != null);
        return fragments.findFragmentByTag(tag).getView().findViewById(id);
    }

    /**
     * getDeclaredField sees only fields declared on the exact runtime class, not inherited ones; a
     * wrong name throws NoSuchFieldException.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void highScanQualityAndAdvancedControlsOpenTheUpgradeScreenAndKeepTheOldValue() {
        ListPreference quality = (ListPreference) activity.findPreference("preferences_scan_quality");
        tap(activity, quality);
        pick(Arrays.asList(quality.getEntryValues()).indexOf("high"));
        // Choosing "high" is refused: both the widget and the stored value stay at "medium".
        assertEquals("medium", quality.getValue());
        assertEquals("medium", prefs.getString("preferences_scan_quality", null));
        assertUpgrade(R.string.preference_scan_quality_upgrade);

        tap(activity, activity.findPreference("preferences_adv_controls"));
        assertFalse(prefs.getBoolean("preferences_adv_controls", false));
        assertUpgrade(R.string.preference_advanced_filters_ugprade);
    }

    private void assertUpgrade(int messageId) {
        // Each call takes the next started intent in order, so the two checks match the two taps.
        // If none was started, the result is null and the test fails.
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(messageId, upgrade.getIntExtra("extra_message_id", 0));
    }

    /**
     * Opens the file read-only, counts the rows of the documents table, and closes the database
     * even if the count throws.
     */
    private long documents(File database) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return android.database.DatabaseUtils.queryNumEntries(db, "documents");
        } finally {
            db.close();
        }
    }

    @Test
    public void backupWritesTheDatabaseAndRestoreReadsItBackBeforeItsExit() throws Exception {
        String documentId = newDocument(activity, "Kept");
        tap(activity, activity.findPreference("preferences_backup"));
        File backup = new File(ScanPaths.getRootDir() + "backup.db");
        assertEquals(1, documents(backup));
        assertTrue(shows(activity, R.string.backup_successful));
        // Advances the main looper's clock so the backup message is dismissed before the restore
        // message is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the confirmation goes away

        activity.getContentResolver().delete(DocumentColumns.documentUri(documentId), null, null);
        File database = activity.getDatabasePath("documents.db");
        // The live database is empty now, so a count of one after restore can only come from the
        // backup.
        assertEquals(0, documents(database));

        // restore ends with System.exit(0): a security manager turns it into an exception (Java 17)
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission, so only the exit is blocked.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Puts the status in the message so the catch block can check that the exit code
                // was 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            tap(activity, activity.findPreference("preferences_restore"));
            // Reached only if the restore returned without calling exit.
            fail("restore did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed so that later tests and the test runner are not blocked from exiting.
            System.setSecurityManager(null);
        }
        assertEquals(1, documents(database));
        // Runs pending main-thread work so the restore message is on screen before it is checked.
        idle();
        assertTrue(shows(activity, R.string.restore_successful));
    }

    @Test
    public void restoreWithoutABackupFailsAndKeepsTheDocuments() throws Exception {
        newDocument(activity, "Kept");
        // The result of delete is ignored, because the file may not exist at this point.
        new File(ScanPaths.getRootDir() + "backup.db").delete();
        tap(activity, activity.findPreference("preferences_restore"));
        idle();
        assertTrue(shows(activity, R.string.restore_unsuccessful));
        // The failed restore leaves the one document that was created in place.
        assertEquals(1, documents(activity.getDatabasePath("documents.db")));
    }
}
