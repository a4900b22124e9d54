/*
 * Lets the user check and adjust the four crop corners of a scanned image before moving on. The
 * fragment is retained, reads an EditScanState and a back-button flag from its arguments, and
 * starts with its buttons disabled. On start it loads a scaled-down copy of the image file in the
 * background, together with the EXIF rotation and original width. It then either shows corners
 * already cached in the scan state or runs a CornerDetectionTask whose results come back through
 * CornerProcessingTaskCallback. On stop it clears the view and frees the bitmap unless a detection
 * task holds it.
 */
package net.seldalio.scanner.ui.fragments;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import net.seldalio.scanner.util.BitmapLoader;
import net.seldalio.scanner.util.BitmapUtils;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.TaskListener;
import net.seldalio.scanner.tasks.CornerDetectionTask;
import net.seldalio.scanner.types.EditScanState;
import net.seldalio.scanner.types.Quadrilateral;
import net.seldalio.scanner.ui.ActivityAwareFragment;
import net.seldalio.scanner.ui.widget.CornersImageView;
import net.seldalio.scanner.ui.widget.MagnifierView;
import net.seldalio.scannerfree.R;

/**
 * Fragment for a user to adjust the corners of an edited image.
 */
public class CornerProcessingFragment extends ActivityAwareFragment {
    static final String TAG = Logs.tagFor(CornerProcessingFragment.class);
    /**
     * The view that draws the image and lets the user move the corner quad.
     */
    CornersImageView cornersView;
    ProgressBar progressBar;
    /**
     * Survives configuration changes because the instance is retained, so a running detection can
     * be reattached instead of restarted.
     */
    CornerDetectionTask cornerTask;
    EditScanState scanState;
    Bitmap sourceBitmap;
    ImageView backButton;
    ImageView forwardButton;
    /**
     * Holds the detector's result.
     */
    Quadrilateral detectedCorners;
    MagnifierView magnifierView;
    private boolean showBackButton;
    private TaskListener<Integer, Quadrilateral> taskListener;
    /**
     * One loader per fragment; each onStart queues a new load with it.
     */
    private final BitmapLoader imageLoader = new BitmapLoader();
    private ImageView squareBoundsButton;

    /**
     * Attach and listen to a CornerDetectionTask.
     */
    final void attachTask(final CornerDetectionTask task) {
        // A new listener is made on each attach, so after the activity is recreated the results
        // reach callbacks tied to this fragment's current state.
        this.taskListener = new CornerProcessingTaskCallback(this);
        task.addListener(this.taskListener);
    }

    /**
     * Iterate the buttons and enable them.
     */
    final void enableButtons() {
        // All three buttons must already be found in onActivityCreated; they start disabled so the
        // user cannot go on before corners exist.
        View[] views = {backButton, forwardButton, squareBoundsButton};
        for (int i = 0; i < views.length; i++) {
            views[i].setEnabled(true);
        }
    }

    /**
     * Stores the corners in the scan state and shows them on the image.
     */
    final void setCorners(final Quadrilateral corners) {
        // The crop corners get a new Quadrilateral built from the input, while the working corners
        // and the view share the given instance.
        scanState.setCropCorners(new Quadrilateral(corners));
        scanState.setCorners(corners);
        cornersView.setQuad(corners);
    }

    /**
     * Shows the cached corners, or starts or reattaches the corner detection task.
     */
    final void startCornerDetection() {
        // Without an attached activity nothing starts.
        if (getActivity() != null) {
            if (cornerTask == null) {
                // A non-null crop quad counts as a cache hit, for example when the user returns to
                // this screen for the same scan, so detection is skipped.
                if (scanState.getCropCorners() == null) {
                    cornerTask = new CornerDetectionTask();
                    attachTask(cornerTask);
                    // The task reads sourceBitmap, which is why onStop does not recycle it while
                    // cornerTask is set.
                    cornerTask.execute(new Bitmap[]{sourceBitmap});
                    Logs.debug(TAG, "Cache miss");
                } else {
                    // The cache hit shows the working corners, which may differ from the crop
                    // corners if they were edited.
                    cornersView.setQuad(scanState.getCorners());
                    enableButtons();
                }
            } else {
                // A task already exists, for example after a rotation, so only a fresh listener is
                // attached.
                attachTask(cornerTask);
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read in the properties for this screen
        scanState = getArguments().getParcelable("extra_edit_scan_state");
        // Controls whether the back button and its label are shown.
        showBackButton = getArguments().getBoolean("extra_show_back");

        View view = getView();
        this.backButton = (ImageView) view.findViewById(R.id.back_button);
        // Each button stays disabled until enableButtons runs.
        this.backButton.setEnabled(false);
        this.backButton.setOnClickListener(new CornerBackClickListener(this));

        if (!showBackButton) {
            // INVISIBLE rather than GONE keeps the button's space, so the other controls do not
            // shift.
            backButton.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.back_button_label).setVisibility(View.INVISIBLE);
        }

        this.forwardButton = (ImageView) view.findViewById(R.id.forward_button);
        this.forwardButton.setEnabled(false);
        this.forwardButton.setOnClickListener(new CornerConfirmClickListener(this));

        this.squareBoundsButton = (ImageView) view.findViewById(R.id.square_bounds_button);
        this.squareBoundsButton.setEnabled(false);
        this.squareBoundsButton.setOnClickListener(new CornerToggleClickListener(this));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fields, including scanState and cornerTask, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with no parent, so the LinearLayout params below are set by hand to fill the
        // container.
        View view = inflater.inflate(R.layout.fragment_corner_processing, null);
        this.cornersView = (CornersImageView) view.findViewById(R.id.camerapicture);
        this.magnifierView = (MagnifierView) view.findViewById(R.id.magnifierview);
        this.progressBar = (ProgressBar) view.findViewById(R.id.camerapicture_loader);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        String fileName = scanState.getName();

        // Store the rotation of the image in quarter turns
        int rotation = BitmapUtils.exifRotation(fileName);
        // Rotation is stored in quarter turns: 270 degrees becomes 3 and 90 becomes 1; the
        // callback still receives the value in degrees.
        scanState.setRotation(rotation / 90);

        // Decode options for a scaled-down copy of the image
        int minSize = 500;
        // The original width is read before scaling so the callback can relate the scaled copy to
        // the full-size image.
        int originalWidth = BitmapUtils.decodeBounds(fileName).outWidth;
        // The file is decoded smaller, with 500 passed as the minimum size, to bound memory during
        // corner editing.
        BitmapFactory.Options options = BitmapUtils.getScaledOptions(fileName, minSize);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Check for the preference to utilize the automatic corner detection
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Automatic detection is on unless the user turned it off.
        boolean shouldDetectCorners = prefs.getBoolean("preferences_detect_corners", true);
        CornerBitmapCallback callback = new CornerBitmapCallback(this, originalWidth, rotation, shouldDetectCorners);
        // The spinner is shown and the image view hidden before the load starts.
        progressBar.setVisibility(View.VISIBLE);
        cornersView.setVisibility(View.GONE);
        imageLoader.load(fileName, null, options, callback);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The image and quad are cleared on each stop; onStart loads them again.
        cornersView.clearImage();
        cornersView.setQuad(null);
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            // While a detection task exists it may still read the bitmap, so the bitmap is only
            // dropped, not recycled.
            if (cornerTask == null) {
                sourceBitmap.recycle();
            }
        }
        sourceBitmap = null;
    }
}
