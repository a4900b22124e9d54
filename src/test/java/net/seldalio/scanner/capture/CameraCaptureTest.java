/*
 * Drives CameraActivity on Robolectric's camera, with a back camera mounted at 90 degrees. The
 * file Photos.draw writes is named by the system property scanner.camera.image, and every saved
 * shot is expected to match its length. One test checks a batch of at most three shots with its
 * upgrade message, and another adding to a 4-page document, which stops after one shot with a
 * different message and carries the document id onward. The rest check that flash cycles auto,
 * off, on, that the grid and level toggles show their overlays and persist them, and that flash
 * stays on auto when the camera offers only auto and on.
 */
package net.seldalio.scanner.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import net.seldalio.scanner.DocumentViewActivity;
import net.seldalio.scanner.FreshProviderTest;
import net.seldalio.scanner.PostProcessingActivity;
import net.seldalio.scanner.postprocessing.Photos;
import net.seldalio.scanner.util.ScanPaths;
import net.seldalio.scannerfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest extends FreshProviderTest {
    /**
     * Path of the picture each shot is expected to copy.
     */
    private String photo;

    @Before
    public void backCamera() throws Exception {
        // Registers camera 0 as back-facing with a 90 degree mounting.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        photo = Photos.draw(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg").getPath(), 1600);
        System.setProperty("scanner.camera.image", photo);
        // Waits for an empty working directory, so files left over from an earlier test cannot be
        // counted as this test's shots.
        Photos.settle(() -> new File(ScanPaths.getWorkingDir()).list().length == 0); // the app's start-up clean-up
    }

    // a finger on the shutter: the press asks the camera to focus, the release takes the picture
    private static void shoot(CameraActivity activity) {
        View shutter = activity.findViewById(R.id.button_snap);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            shutter.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
        }
        // Runs the main looper so the work posted by the press and the release completes before
        // the caller reads counters or paths.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the upgrade dialog under upgrade_tag and checks the message it shows.
     */
    private static void assertUpgradeDialog(CameraActivity activity, int messageId) {
        DialogFragment upgrade = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("upgrade_tag");
        TextView message = (TextView) upgrade.getDialog().findViewById(R.id.upgrade_error);
        assertEquals(activity.getString(messageId), message.getText().toString());
    }

    @Test
    public void shutterTakesUpToThreePhotosABatchAndDoneOpensPostProcessing() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Done stays disabled until there is at least one shot.
        assertFalse(activity.doneButton.isEnabled());

        // Four shots against a limit of three: the counter reads 1, 2, 3, 3, which is min(i, 3),
        // and Done stays enabled from the first shot on.
        for (int i = 1; i <= 4; i++) {
            shoot(activity);
            assertEquals(String.valueOf(Math.min(i, 3)), activity.counterText.getText().toString());
            assertTrue(activity.doneButton.isEnabled());
        }
        assertEquals(3, activity.imagePaths.size());
        for (String path : activity.imagePaths) {
            // Each shot is saved under the working directory, with the same byte length as the
            // source photo.
            assertTrue(path.startsWith(ScanPaths.getWorkingDir()));
            assertEquals(new File(photo).length(), new File(path).length());
        }
        // The fourth shot is refused with the batch-limit message.
        assertUpgradeDialog(activity, R.string.batch_limit_reached);

        activity.doneButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostProcessingActivity.class.getName(), next.getComponent().getClassName());
        // The paths are handed on in shot order, with no document id because this batch starts a
        // new document.
        assertArrayEquals(activity.imagePaths.toArray(), next.getStringArrayExtra("extra_uri_image"));
        assertFalse(next.hasExtra("extra_document_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addingToADocumentStopsAtItsRemainingPages() throws Exception {
        // Document d1 gets four pages made from the same photo.
        Photos.document("d1", 4, photo);
        Intent view = new Intent(RuntimeEnvironment.getApplication(), DocumentViewActivity.class).putExtra("document_id", "d1");
        DocumentViewActivity documentView = Robolectric.buildActivity(DocumentViewActivity.class, view).setup().get();
        shadowOf(documentView).clickMenuItem(R.id.menu_add_camera_sheet);
        Intent capture = shadowOf(documentView).getNextStartedActivity();
        // The default of 0 would also fail this assertion, so the extra must be present and equal
        // to 1.
        assertEquals(1, capture.getIntExtra("extra_current_document_limit", 0));

        // The intent the document view produced starts the camera directly, limit extra included.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, capture).setup().get();
        shoot(activity);
        // The second shot is refused, because the limit of 1 is already used up.
        shoot(activity);
        assertEquals(1, activity.imagePaths.size());
        assertUpgradeDialog(activity, R.string.current_document_limit_reached);
        activity.doneButton.performClick();
        // The document id is passed on, so post-processing adds to d1 instead of making a new
        // document.
        assertEquals("d1", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_document_id"));
    }

    @Test
    public void flashGridAndLevelToggles() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Flash starts on auto, and each tap moves on: auto, then off, then on.
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, activity.camera.getParameters().getFlashMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_flash_label).getVisibility()); // the button's word
        activity.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.camera.getParameters().getFlashMode());
        activity.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, activity.camera.getParameters().getFlashMode());

        // The grid starts hidden; each toggle shows its overlay and stores its state in the
        // default shared preferences.
        assertEquals(View.INVISIBLE, activity.gridWidget.getVisibility());
        activity.gridToggle.performClick();
        activity.levelToggle.performClick();
        assertEquals(View.VISIBLE, activity.gridWidget.getVisibility());
        assertEquals(View.VISIBLE, activity.levelWidget.getVisibility());
        // Read with a default of false, so true means the toggle really stored it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("widget_grid", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("widget_level", false));
        activity.gridToggle.performClick();
        assertEquals(View.INVISIBLE, activity.gridWidget.getVisibility());
        // Read with a default of true, so false means the second tap really stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("widget_grid", true));
    }

    // a camera with auto and on flash but no off: the button keeps to auto, the one mode it offers
    @Test
    public void flashTapKeepsToTheCamerasModes() {
        // Lists the camera's flash modes for this test only; finally clears the property so later
        // tests get the default modes.
        System.setProperty("scanner.camera.flash", "auto,on");
        try {
            CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
            activity.flashButton.performClick();
            assertEquals(Camera.Parameters.FLASH_MODE_AUTO, activity.camera.getParameters().getFlashMode());
        } finally {
            System.clearProperty("scanner.camera.flash");
        }
    }
}
