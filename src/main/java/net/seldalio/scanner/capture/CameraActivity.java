package net.seldalio.scanner.capture;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.seldalio.scanner.util.AnalyticsTracker;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.ScanPaths;
import net.seldalio.scanner.ScannerApplication;
import net.seldalio.scanner.capture.camera.CameraApi;
import net.seldalio.scanner.capture.camera.CameraApiFactory;
import net.seldalio.scanner.capture.camera.CameraDescriptor;
import net.seldalio.scanner.ui.fragments.dialogs.AlertDialogFragment;
import net.seldalio.scannerfree.R;

public class CameraActivity extends FragmentActivity implements SurfaceHolder.Callback {
	static final String TAG = Logs.tagFor(CameraActivity.class);

	static final String imagePathPrefix = ScanPaths.cameraImagePath();

	// Camera state
	private static final int        CAPTURE_STATE_READY   = 1,
	                                CAPTURE_STATE_CAPTURE = 2;

	private int                     captureState          = CAPTURE_STATE_READY;
	int pendingRotation;
	boolean paused;
	Camera                          camera;
	private int                     cameraId,
	                                backCameraId,
	                                cameraCount;
	private boolean                 previewing;
	boolean                         hasFlash,
	                                hasAutoFocus;
	private Camera.Size             previewSize,
	                                pictureSize;
	private List<Camera.Size>       previewSizes,
	                                pictureSizes;
	private CameraApi               cameraSource;

	static final int                FOCUS_STATE_IDLE     = 0,
	                                FOCUS_STATE_FOCUSING = 1,
	                                FOCUS_STATE_LOCKING  = 2,
	                                FOCUS_STATE_SUCCESS  = 3,
	                                FOCUS_STATE_FAIL     = 4;

	int                             focusState           = FOCUS_STATE_IDLE;

	int                             deviceOrientation;
	private DeviceRotationListener  orientationListener;

	// Activity
	String                          documentId;
	int                             documentLimit;
	ArrayList<String>               imagePaths;

	// Camera UI
	private SurfaceView             previewSurface;
	private ShutterButton           shutterButton;
	ImageView                       doneButton;
	TextView                        counterText;
	FlashButton                     flashButton;
	View                            snapEffectView,
	                                settingsButton;
	ViewFlipper                     settingsDrawer;

	View                            levelToggle,
	                                gridToggle;
	View                            levelWidget,
	                                gridWidget;

	// Callbacks
	private final ShutterCallback          shutterListener   = new CameraShutterListener(this);
	private final Camera.PictureCallback   postviewCallback  = new PostviewPictureCallback(this);
	private final Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(this);
	private final Camera.ShutterCallback   shutterCallback   = new ShutterSoundCallback(this);
	private final Camera.PictureCallback   rawCallback       = new RawPictureCallback(this);
	private final Camera.PictureCallback   jpegCallback      = new JpegPictureCallback(this);

	/**
	 * Selects an optimal preview size from a list of supported preview
	 * sizes for a given target perspective ratio.
	 *
	 * If no optimal preview size was found, an approximation is chosen.
	 *
	 * @param activity A working activity context, needed to retrieve the
	 *                 current screen dimensions.
	 * @param sizes    A list of supported preview sizes
	 * @param ratio    The target perspective ratio
	 *
	 * @return A camera preview size with an optimal perspective, or
	 *         an approximation
	 */
	private static Camera.Size chooseOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, double ratio) {
		// A supported size counts as matching only if its width/height ratio is within 0.001 of
		// the target.
		final double ASPECT_TOLERANCE = 0.001;
		if (sizes == null)
			return null;
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		Display display = activity.getWindowManager().getDefaultDisplay();
		// The shorter display side is the target height. For example, a 1280x720 display gives
		// 720, whatever the current orientation.
		int targetHeight = Math.min(display.getHeight(), display.getWidth());
		if (targetHeight <= 0) {
			// We don't know the size of the display
			targetHeight = display.getHeight();
		}

		// Find the optimal preview size
		for (Camera.Size size : sizes) {
			// For example, 1920x1080 gives 1.7778, which matches a 16:9 target. 1440x1080 gives
			// 1.3333, which is skipped.
			double aspectRatio = (double) size.width / size.height;
			if (Math.abs(aspectRatio - ratio) > ASPECT_TOLERANCE)
				continue;

			// Among the matching sizes, the one whose height is closest to the target wins. On a
			// tie, the first in list order is kept.
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// If no size has the ratio, the ratio is ignored and the height closest to the target is
		// taken. This returns null only for an empty list.
		if (optimalSize == null) {
			Logs.warn(TAG, "No preview size match the aspect ratio");
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Makes a UI view visible or invisible based on its corresponding user
	 * preference
	 *
	 * @param key  The SharedPreferences key
	 * @param view The View to update
	 */
	void updateWidgetView(String key, View view) {
		view.setVisibility(isWidgetEnabled(key) ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Saves the visibility preference for a UI view.
	 *
	 * This method is blocking
	 *
	 * @param key     A SharedPreferences key
	 * @param enabled The value to store for {@code key}
	 */
	void saveWidgetState(String key, boolean enabled) {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean("widget_" + key, enabled).commit();
	}

	/**
	 * Rotates the on-screen controls to follow the device orientation.
	 *
	 * @param immediate   {@code true} to rotate without animation
	 * @param orientation The device orientation in degrees
	 */
	void animateRotation(boolean immediate, int orientation) {
		// Worked values: orientation 0 gives 270, 90 gives 180, 180 gives 450 (the same as 90),
		// and 270 gives 360.
		int rotation = (orientation == 0 || orientation == 180 ? orientation + 180 : orientation) + 90;
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(flashButton, "rotation", new float[] { rotation }),
				ObjectAnimator.ofFloat(gridToggle, "rotation", new float[] { rotation }),
				ObjectAnimator.ofFloat(levelToggle, "rotation", new float[] { rotation }),
				ObjectAnimator.ofFloat(doneButton, "rotation", new float[] { rotation }),
				ObjectAnimator.ofFloat(counterText, "rotation", new float[] { rotation }),
				ObjectAnimator.ofFloat(settingsButton, "rotation", new float[] { rotation }));
		// A duration of 0 jumps straight to the final angle, for use when no transition should be
		// visible.
		set.setDuration(immediate ? 0L : 750L);
		set.start();
	}

	/**
	 * Attempts to start the autofocus cycle and do any extra things.
	 *
	 * Possible parameters are:
	 * {@code true} Start the autofocus cycle
	 * {@code false} Cancel active autofocus attempts, if any
	 *
	 * @param start The value indicating what to do
	 */
	void triggerAutoFocus(boolean start) {
		// While paused the camera is released, so no focus call may reach it.
		if (paused)
			return;
		if (start) {
			// A focus cycle only starts from READY/IDLE with a running preview. Repeated presses
			// while focusing are ignored.
			boolean ready = isReadyForCapture() && this.previewing;
			if (ready) {
				focusState = FOCUS_STATE_FOCUSING;
				camera.autoFocus(autoFocusCallback);
			}
		}
		else {
			// During a capture the camera is left alone. Otherwise a cancel is sent only when a
			// focus cycle was started.
			if (captureState != CAPTURE_STATE_CAPTURE) {
				if (focusState == FOCUS_STATE_FOCUSING || focusState == FOCUS_STATE_SUCCESS || focusState == FOCUS_STATE_FAIL)
					camera.cancelAutoFocus();
			}
			// LOCKING survives a release so that AutoFocusListener can still take the held-back
			// picture.
			if (focusState != FOCUS_STATE_LOCKING)
				focusState = FOCUS_STATE_IDLE;
		}
	}

	/**
	 * Reads the visibility preference for a UI view
	 *
	 * This method is blocking
	 *
	 * @param key A SharedPreferences key
	 *
	 * @return The state of the visibility preference, or {@code false}
	 *         if the preference doesn't exist
	 */
	boolean isWidgetEnabled(String key) {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"widget_" + key, false);
	}

	/**
	 * Mutes or unmutes the system and ring audio streams
	 *
	 * @param muted The value indicating whether sounds should be
	 *               muted or unmuted
	 *
	 * @see android.media.AudioManager
	 */
	final void setSoundMuted(boolean muted) {
		// These streams are muted only around a capture. JpegPictureCallback unmutes them.
		int[] streams = { AudioManager.STREAM_SYSTEM, AudioManager.STREAM_RING };
		AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
		for (int stream : streams)
			manager.setStreamMute(stream, muted);
	}

	final void takePicture() {
		// Guards against a second capture while one is running, and against using a released
		// camera.
		if (paused || captureState == CAPTURE_STATE_CAPTURE || !previewing || camera == null)
			return;
		captureState = CAPTURE_STATE_CAPTURE;
		// The camera stops its preview after takePicture. JpegPictureCallback restarts it.
		previewing = false;

		// Adjust the camera orientation depending on device orientation
		int rotation;
		// A device orientation of -1 is treated as unknown and falls back to a rotation of 0.
		if (this.deviceOrientation != -1) {
			CameraDescriptor descriptor = new CameraDescriptor();
			cameraSource.readCameraInfo(this.cameraId, descriptor);
			// For example, a sensor orientation of 90 with a device orientation of 270 gives 360 %
			// 360 = 0.
			rotation = (descriptor.orientation + this.deviceOrientation) % 360;
		}
		else {
			rotation = 0;
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setRotation(rotation);
		camera.setParameters(parameters);

		this.setSoundMuted(true);
		camera.takePicture(shutterCallback, rawCallback, postviewCallback, jpegCallback);
	}

	/**
	 * Starts the camera preview and handles any possible preview exceptions.
	 *
	 * If startPreview fails, a message is displayed to the user and this
	 * activity exits.
	 */
	final void startPreview() {
		// This is a no-op when the preview is already running, because surfaceChanged and onResume
		// may both call it.
		if (!this.previewing) {
			try {
				camera.startPreview();
				previewing = true;
				captureState = CAPTURE_STATE_READY;
				// Resetting both states makes isReadyForCapture true again for the next shutter
				// press.
				focusState = FOCUS_STATE_IDLE;
			}
			catch (Exception e) {
				// The camera is released before finishing so that it is not held after the
				// failure.
				if (camera != null) {
					camera.release();
					camera = null;
				}
				AnalyticsTracker tracker =
						((ScannerApplication) getApplicationContext()).getAnalyticsTracker();
				if (tracker != null)
					tracker.reportPreviewError();
				String errorMessage = this.getString(R.string.error_camera_preview);
				Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
				this.finish();
			}
		}
	}

	/**
	 * Queries the current activity state and camera handler state for
	 * readiness for capture mode.
	 *
	 * @return true if everything is in the expected state for capture mode,
	 *         otherwise false
	 */
	public final boolean isReadyForCapture() {
		return (captureState == CAPTURE_STATE_READY) && (focusState == FOCUS_STATE_IDLE);
	}

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//remove notification bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		documentId = intent.getStringExtra("extra_document_id");
		// Without the extra there is effectively no per-document limit. The fixed batch cap in
		// CameraShutterListener still applies.
		documentLimit = intent.getIntExtra("extra_current_document_limit", Integer.MAX_VALUE);

		orientationListener = new DeviceRotationListener(this, this);

		cameraSource = CameraApiFactory.create();

		setContentView(R.layout.activity_capture);

		previewSurface = (SurfaceView) findViewById(R.id.camera_preview_surfaceview);

		shutterButton = (ShutterButton) findViewById(R.id.button_snap);
		doneButton = (ImageView) findViewById(R.id.button_multiple_done);
		counterText = (TextView) findViewById(R.id.multiple_image_counter);
		flashButton = (FlashButton) findViewById(R.id.button_flash);
		snapEffectView = findViewById(R.id.photo_snap_effect);

		settingsButton = findViewById(R.id.button_camera_settings);
		settingsDrawer = (ViewFlipper) findViewById(R.id.camera_settings_drawer);

		levelToggle = findViewById(R.id.button_toggle_level);
		gridToggle = findViewById(R.id.button_toggle_grid);

		levelWidget = findViewById(R.id.camera_widget_level);
		gridWidget = findViewById(R.id.camera_widget_grid);

		previewHolder = previewSurface.getHolder();
		previewHolder.addCallback(this);
		// Required for camera preview on older Android versions; newer versions ignore it.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		cameraCount = cameraSource.getCameraCount();
		CameraDescriptor descriptor = new CameraDescriptor();
		// The first camera with facing 0 is used. If none exists, backCameraId keeps its default
		// of 0.
		for (int i = 0; i < cameraCount; i++) {
			cameraSource.readCameraInfo(i, descriptor);
			// 0 is the back-facing camera
			if (descriptor.facing == 0) {
				backCameraId = i;
				break;
			}
		}

		shutterButton.setListener(shutterListener);

		doneButton.setOnClickListener(new DoneClickListener(this));
		doneButton.setEnabled(false);
		flashButton.setFlashModeListener(new CameraFlashModeListener(this));

		// After recreation the captured paths come back from onSaveInstanceState, and the counter
		// and Done button are restored to match.
		if (savedInstanceState == null)
			imagePaths = new ArrayList<String>();
		else {
			imagePaths = savedInstanceState.getStringArrayList("extra_image_paths");
			counterText.setText(String.valueOf(imagePaths.size()));
			doneButton.setEnabled(true);
		}

		// Setup the snap effect
		ViewPropertyAnimator.animate(snapEffectView).setDuration(0L).alpha(0.0f).start();

		// Setup the preference display animation and listeners
		settingsDrawer.setInAnimation(
				AnimationUtils.loadAnimation(this, R.anim.drawer_slide_in_right_with_fade));
		settingsDrawer.setOutAnimation(
				AnimationUtils.loadAnimation(this, R.anim.drawer_slide_out_right_with_fade));
		settingsButton.setOnClickListener(new NextViewClickListener(this));
		levelToggle.setOnClickListener(new LevelToggleClickListener(this));
		gridToggle.setOnClickListener(new GridToggleClickListener(this));

		updateWidgetView("level", levelWidget);
		updateWidgetView("grid", gridWidget);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// With no captured images, Back falls through to the default handling and no
				// confirmation is shown.
				if (imagePaths.size() == 0)
					break;
				AlertDialogFragment fragment = AlertDialogFragment.newInstance(
						R.string.quit_without_saving_photos_title,
						R.string.quit_without_saving_photos_message);
				// The listener is set on the dialog class itself, before the dialog is shown.
				AlertDialogFragment.setListener(new QuitDialogListener(this));
				fragment.show(getSupportFragmentManager(), "quit_fragment_tag");
				return true;
			case KeyEvent.KEYCODE_CAMERA:
				// A repeat count of 0 ignores key auto-repeat, so holding the key triggers only
				// once.
				if (event.getRepeatCount() == 0)
					shutterListener.onShutter();
				return true;
			case KeyEvent.KEYCODE_FOCUS:
				if (event.getRepeatCount() == 0)
					triggerAutoFocus(true);
				return true;
			case KeyEvent.KEYCODE_MENU:
				settingsDrawer.showNext();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_FOCUS:
				// Releasing the focus key cancels focusing unless a capture is pending or running.
				triggerAutoFocus(false);
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The camera is released on every pause and reopened in onResume. The paused flag blocks
		// shutter and focus calls in between.
		orientationListener.disable();
		paused = true;
		if (camera != null) {
			if (previewing) {
				camera.stopPreview();
				camera.setPreviewCallback(null);
				previewing = false;
			}

			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		orientationListener.enable();
		paused = false;
		// Every resume reopens the back camera, whichever camera was used before.
		cameraId = backCameraId;
		cameraSource = CameraApiFactory.create();
		try {
			camera = cameraSource.openCamera(cameraId);
			Camera.Parameters parameters = camera.getParameters();
			Display display = getWindowManager().getDefaultDisplay();
			float screenWidth = display.getWidth(), screenHeight = display.getHeight();
			double targetAspectRatio;
			previewSizes = parameters.getSupportedPreviewSizes();
			pictureSizes = parameters.getSupportedPictureSizes();
			// The ratio is always the long side over the short side. For example, 1280x720 gives
			// 1.778 in either orientation.
			if (screenWidth > screenHeight)
				targetAspectRatio = (double) screenWidth / screenHeight;
			else
				targetAspectRatio = (double) screenHeight / screenWidth;
			// This holds the largest area seen so far and is shared by both search passes.
			int size = 0;
			this.pictureSize = null;
			// On these devices, sizes of at least 1.3 MP are tried with the tolerance widening
			// from 0.1 to 0.4. For a 1.778 target, 4:3 (1.333) never passes, because the
			// difference is 0.444.
			if (android.os.Build.BRAND.toLowerCase().startsWith("htc") ||
					android.os.Build.MANUFACTURER.toLowerCase().startsWith("htc")) {
				for (int i = 1; pictureSize == null && i <= 4; i++) {
					// Try to find a size that matches the aspect ratio
					List<Camera.Size> sizes = new ArrayList<Camera.Size>();
					for (Camera.Size pictureSize : pictureSizes) {
						double ratio = (double) pictureSize.width / pictureSize.height;
						Logs.debug(TAG, ratio + " -> " + targetAspectRatio);
						if (Math.abs(ratio - targetAspectRatio) < 0.1 * i &&
								pictureSize.width * pictureSize.height >= 1300000) {
							// Fill a list of all sizes that aspect ratios similar to the preview
							sizes.add(pictureSize);
						}
					}
					for (Camera.Size pictureSize : sizes) {
						// Find the largest picture size with an aspect ratio equal or
						// similar to the preview
						if (pictureSize.width * pictureSize.height > size) {
							size = pictureSize.width * pictureSize.height;
							this.pictureSize = pictureSize;
						}
					}
				}
			}
			// Fallback: the largest supported area, regardless of aspect ratio.
			if (this.pictureSize == null) {
				// Find the largest picture size supported
				for (Camera.Size pictureSize : pictureSizes) {
					if (pictureSize.width * pictureSize.height > size) {
						size = pictureSize.width * pictureSize.height;
						this.pictureSize = pictureSize;
					}
				}
			}
			// The preview is matched to the picture's ratio so that it shows the same framing as
			// the saved image.
			float cameraAspectRatio = (float) pictureSize.width / pictureSize.height;
			previewSize = CameraActivity.chooseOptimalPreviewSize(this, previewSizes, cameraAspectRatio);
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
			camera.setParameters(parameters);

			// Disable autofocus if it isn't available
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Without auto focus mode, a shutter press captures immediately instead of waiting for
			// focus.
			hasAutoFocus = (focusModes != null) && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);

			List<String> flashModes = parameters.getSupportedFlashModes();
			ArrayList<Integer> supportedModes = new ArrayList<Integer>();
			// Flash mode indices: 0 = off, 1 = on, 2 = auto
			int defaultMode = 0;

			if (flashModes == null)
				hasFlash = false;
			else {
				// Indices used: 0 is off, 1 is on, 2 is auto. On and off are offered only as a
				// pair. For example, on, off and auto give [1, 0, 2] with a default of 2.
				if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON) && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
					supportedModes.add(1);
					supportedModes.add(0);
					defaultMode = 1;
				}
				if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
					supportedModes.add(2);
					defaultMode = 2;
				}
			}

			// This recomputes hasFlash, so a list with neither on/off nor auto also yields false.
			hasFlash = supportedModes.size() > 0;
			if (hasFlash) {
				flashButton.setSupportedModes(supportedModes);
				flashButton.setVisibility(View.VISIBLE);
				findViewById(R.id.button_flash_label).setVisibility(View.VISIBLE);
				// setMode notifies CameraFlashModeListener, which applies the mode to the camera
				// if it is ready.
				flashButton.setMode(defaultMode);
			}

			// surfaceCreated sets the display again and surfaceChanged retries the preview, in
			// case the surface is not ready yet.
			camera.setPreviewDisplay(previewHolder);
			startPreview();
		}
		catch (Exception e) {
			AnalyticsTracker tracker =
					((ScannerApplication) getApplicationContext()).getAnalyticsTracker();
			if (tracker != null)
				tracker.reportPreviewError();
			String errorMessage = this.getString(R.string.error_camera_open);
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
			this.finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the captured paths across recreation. onCreate reads them back under the same key.
		outState.putStringArrayList("extra_image_paths", imagePaths);
		super.onSaveInstanceState(outState);
	}

	//SurfaceHolder.Callback

	private SurfaceHolder previewHolder;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview must stop before the surface it draws into is gone.
		if (camera != null && previewing) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			previewing = false;
		}
	}
}
