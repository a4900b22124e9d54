/*
 * Screen for choosing an enhancement filter, brightness, contrast and rotation for one image. It
 * reads the edit state and image path from its arguments. Each time it starts, it loads the image
 * through BitmapLoader and a FilterPreviewCallback. Its controls start disabled and stay so until
 * enableControls runs. One tile per entry of the static filters array is shown, and tile order
 * matches array order. Listeners share this fragment's package-private fields. They change
 * editState and start FilterTask runs on sourceBitmap, guarded by the processing flag. onStop
 * recycles both bitmaps, so onStart must reload them.
 */
package net.seldalio.scanner.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import net.seldalio.scanner.util.BitmapLoader;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.TouchDelegateSetter;
import net.seldalio.scanner.imagecore.filters.ColorFilter;
import net.seldalio.scanner.imagecore.filters.ContrastNormalizationFilter;
import net.seldalio.scanner.imagecore.filters.Filter;
import net.seldalio.scanner.imagecore.filters.GrayscaleFilter;
import net.seldalio.scanner.imagecore.filters.NoneFilter;
import net.seldalio.scanner.imagecore.filters.PrintReadyEconomyFilter;
import net.seldalio.scanner.imagecore.filters.PrintReadyFilter;
import net.seldalio.scanner.types.EditScanState;
import net.seldalio.scanner.ui.ScannerBaseFragment;
import net.seldalio.scannerfree.R;

public class FilterProcessingFragment extends ScannerBaseFragment {
    private static final String TAG = Logs.tagFor(FilterProcessingFragment.class);
    /**
     * Per-fragment loader; onStart calls it again after every stop because onStop recycles the
     * bitmaps it produced.
     */
    private final BitmapLoader imageLoader = new BitmapLoader();
    private String imagePath;
    /**
     * The seek listeners and runFilterTask start a FilterTask only while this is false; onCreate
     * resets it for a new instance.
     */
    boolean processing;
    /**
     * Input for every FilterTask started here; recycled and nulled in onStop.
     */
    Bitmap sourceBitmap;
    /**
     * Bitmap currently shown; the rotate listeners replace it with a rotated copy, and onStop
     * recycles it.
     */
    Bitmap previewBitmap;
    ProgressBar progressBar;
    ImageView correctedImage;
    /**
     * Shared edit settings (filter, brightness, contrast, rotation) that all listeners of this
     * fragment write into.
     */
    EditScanState editState;
    ImageView backButton;
    ImageView forwardButton;
    private SeekBar contrastSeekBar;
    private SeekBar brightnessSeekBar;
    private ImageView rotateLeftButton;
    private ImageView rotateRightButton;

    /**
     * Order matters: addEffectViews adds one tile per entry in this order, and
     * highlightSelectedFilter maps child index i to filters[i].
     */
    static final Filter[] filters = new Filter[] {
            new NoneFilter(),
            new PrintReadyFilter(),
            new PrintReadyEconomyFilter(),
            new GrayscaleFilter(),
            new ColorFilter(),
            new ContrastNormalizationFilter(), };

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Both argument keys must be present; onCreateView dereferences editState right away, and
        // onStart passes imagePath to the loader.
        editState = getArguments().getParcelable("extra_edit_scan_state");
        imagePath = getArguments().getString("extra_image_path");
        processing = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params are set explicitly on the next line.
        View view = inflater.inflate(R.layout.fragment_filter_processing, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Advanced controls are hidden unless the preference is set; a missing preference counts
        // as false.
        boolean showAdvancedControls = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("preferences_adv_controls", false);
        if (!showAdvancedControls) {
            view.findViewById(R.id.advanced_filter_controls).setVisibility(View.GONE);
        }
        correctedImage = (ImageView) view.findViewById(R.id.corrected_perspective_image);
        progressBar = (ProgressBar) view.findViewById(R.id.camerapicture_loader);
        backButton = (ImageView) view.findViewById(R.id.back_button2);
        // Back, forward, the rotate buttons and both seek bars start disabled, so none of them act
        // before enableControls is called.
        backButton.setEnabled(false);
        backButton.setOnClickListener(new FilterBackClickListener(this));
        forwardButton = (ImageView) view.findViewById(R.id.forward_button2);
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(new FilterForwardClickListener(this));
        rotateLeftButton = (ImageView) view.findViewById(R.id.rotate_left);
        rotateLeftButton.setEnabled(false);
        rotateLeftButton.setOnClickListener(new RotateLeftListener(this));
        rotateRightButton = (ImageView) view.findViewById(R.id.rotate_right);
        rotateRightButton.setEnabled(false);
        rotateRightButton.setOnClickListener(new RotateRightListener(this));
        contrastSeekBar = (SeekBar) view.findViewById(R.id.contrast_seek_bar);
        // Range 0 to 100, so the percent values from the edit state map directly to positions.
        contrastSeekBar.setMax(100);
        contrastSeekBar.setEnabled(false);
        contrastSeekBar.setProgress(editState.getBrightnessPercent());
        contrastSeekBar.setOnSeekBarChangeListener(new ContrastSeekListener(this));
        brightnessSeekBar = (SeekBar) view.findViewById(R.id.brightness_seek_bar);
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setEnabled(false);
        brightnessSeekBar.setProgress(editState.getContrastPercent());
        brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
        // Filter tiles are not disabled like the other controls.
        addEffectViews(view);
        return view;
    }

    /**
     * Builds one tile per filter, in array order, into the effects container. Each tile shows the
     * filter's label and icon. Its image gets a FilterClickListener bound to that filter.
     */
    private void addEffectViews(View view) {
        LinearLayout filtersList = (LinearLayout) view.findViewById(R.id.processing_effects_container);
        LayoutInflater inflater = LayoutInflater.from(filtersList.getContext());
        for (Filter filter : filters) {
            View itemView = inflater.inflate(R.layout.fragment_filter_processing_effects_item, null);
            TextView label = (TextView) itemView.findViewById(R.id.effect_label);
            ImageView preview = (ImageView) itemView.findViewById(R.id.effect_image);
            label.setText(filter.getLabel());
            preview.setImageResource(filter.getIconResource());
            preview.setOnClickListener(new FilterClickListener(this, filter));
            // Posted so TouchDelegateSetter runs later on the UI thread, after the item has been
            // added to the list, rather than while it still has no parent.
            itemView.post(new TouchDelegateSetter(itemView, preview));
            filtersList.addView(itemView);
        }
    }

    /**
     * Maps the default-filter preference to a new filter instance in the edit state; for example
     * "print-ready-economy" selects PrintReadyEconomyFilter, while a missing value or an unknown
     * string such as "sepia" selects NoneFilter. Does nothing when the fragment has no activity.
     */
    static void applyDefaultFilter(FilterProcessingFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            String defaultFilter = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString("preferences_enhancement_default", "none");
            if (defaultFilter.equals("color")) {
                fragment.editState.setFilter(new ColorFilter());
            } else if (defaultFilter.equals("grayscale")) {
                fragment.editState.setFilter(new GrayscaleFilter());
            } else if (defaultFilter.equals("contrast")) {
                fragment.editState.setFilter(new ContrastNormalizationFilter());
            } else if (defaultFilter.equals("print-ready")) {
                fragment.editState.setFilter(new PrintReadyFilter());
            } else if (defaultFilter.equals("print-ready-economy")) {
                fragment.editState.setFilter(new PrintReadyEconomyFilter());
            } else {
                fragment.editState.setFilter(new NoneFilter());
            }
        }
    }

    /**
     * Repaints the tile backgrounds, relying on the container's children matching the filters
     * array index for index. Filters are compared by class, so a new instance set by
     * applyDefaultFilter still matches its tile.
     */
    static void highlightSelectedFilter(FilterProcessingFragment fragment) {
        if (!fragment.isDetached()) {
            LinearLayout filtersList = (LinearLayout) fragment.getView().findViewById(R.id.processing_effects_container);
            for (int i = 0; i < filters.length; i++) {
                Filter filter = filters[i];
                // The active filter's tile gets the accent background, the others a neutral grey.
                ((ImageView) filtersList.getChildAt(i).findViewById(R.id.effect_image))
                        .setBackgroundColor(filter.getClass() == fragment.editState.getFilter().getClass() ? 0xFF0099CC : 0xFF8E8E8E);
            }
        }
    }

    /**
     * Same guard as the seek listeners: at most one FilterTask is started while processing is
     * true.
     */
    static void runFilterTask(FilterProcessingFragment fragment) {
        if (!fragment.processing) {
            new FilterTask(fragment).execute(new Bitmap[]{fragment.sourceBitmap});
        }
    }

    /**
     * Turns on the six controls that onCreateView disabled.
     */
    public final void enableControls() {
        backButton.setEnabled(true);
        forwardButton.setEnabled(true);
        rotateLeftButton.setEnabled(true);
        rotateRightButton.setEnabled(true);
        contrastSeekBar.setEnabled(true);
        brightnessSeekBar.setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Full 32-bit colour for the decoded source, the format the filters receive.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        FilterPreviewCallback callback = new FilterPreviewCallback(this);
        // The image view stays hidden until the load callback shows the result.
        correctedImage.setVisibility(View.GONE);
        imageLoader.load(imagePath, null, options, callback);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The view is cleared before recycling, so it is not left pointing at a recycled bitmap.
        correctedImage.setImageBitmap(null);
        // The isRecycled checks avoid recycling twice; nulling lets the next onStart start from a
        // clean state.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }
}
