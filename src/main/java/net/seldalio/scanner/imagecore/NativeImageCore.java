/*
 * Java front end to the native "scanner" library, which is loaded when the class initialises, for
 * image filters, perspective correction and corner detection. Work runs either on Android Bitmaps
 * or on NativeImage handles. Most native methods are synchronized on the single lazily created
 * instance, so calls made through getInstance are serialized. The static helpers apply an
 * EditScanState's optional filter and then its contrast and brightness. The perspective methods
 * size their output from a Quadrilateral and pass its corners to native code as (y, x) pairs.
 */
package net.seldalio.scanner.imagecore;

import android.graphics.Bitmap;

import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.imagecore.filters.Filter;
import net.seldalio.scanner.types.EditScanState;
import net.seldalio.scanner.types.Quadrilateral;

public class NativeImageCore {

    static
    {
        System.loadLibrary("scanner");
    }
	
	private NativeImageCore()
	{
	}

	private static final String TAG = Logs.tagFor(NativeImageCore.class);
	/**
	 * Set on the first getInstance call, which is synchronized so that only one instance is ever
	 * made.
	 */
	private static volatile NativeImageCore instance = null;
	
	public static Bitmap adjustBrightnessContrast(Bitmap b, EditScanState scanState)
	{
		// Works on a mutable ARGB_8888 copy, so the input bitmap is left unchanged and the caller
		// receives the new one.
		Bitmap copy = b.copy(Bitmap.Config.ARGB_8888, true);
		Filter filter = scanState.getFilter();
		if (filter != null) {
			filter.apply(copy);
		}
		// Brightness and contrast are applied after the filter, so they act on the filtered
		// pixels.
		getInstance().nativeBrightnessContrast(copy, scanState.getContrast(), scanState.getBrightness());
		
		return copy;
	}

	public static synchronized NativeImageCore getInstance() {
		if (instance == null) {
			instance = new NativeImageCore();
		}
		
		return instance;
	}

	/**
	 * Modifies the native image in place, with the same order as the Bitmap overload: filter
	 * first, then contrast and brightness.
	 */
	public static void adjustBrightnessContrast(NativeImage ni, EditScanState scanState)
	{
		Filter filter = scanState.getFilter();
		if (filter != null) {
			filter.apply(ni);
		}
		getInstance().nativeBrightnessContrastFromNImage(ni, scanState.getContrast(), scanState.getBrightness());
	}

	// Corner points as (y, x) pairs for the native code
	private static int[] toPointArray(Quadrilateral quad)
	{
		int i = 0;
		// The layout is y0, x0, y1, x1, and so on up to y3, x3, with coordinates truncated to int.
		int[] points = new int[8];
		
		while (i < 4)
		{
			points[i * 2] = (int) quad.getPoint(i).y;
			points[1 + i * 2] = (int) quad.getPoint(i).x;
			
			i++;
		}
		
		return points;
	}
	
	public final Bitmap correctPerspective(Bitmap image, Quadrilateral quad)
	{
		// The quadrilateral's getMaxWidth sets the output height, and the aspect ratio, estimated
		// with the image centre as arguments, sets the width; a max of 1000 and a ratio of 0.7
		// give a 700x1000 output.
		int correctedHeight = quad.getMaxWidth();
		double ratio = quad.estimateAspectRatio(image.getWidth() / 2, image.getHeight() / 2);
		int correctedWidth = (int) (correctedHeight * ratio);
		
		Logs.debug(TAG, String.format("Correcting perspective for image with width=%d and height=%d ratio=%f", correctedWidth, correctedHeight, ratio));
		Bitmap correctedImage = Bitmap.createBitmap(correctedWidth, correctedHeight, Bitmap.Config.ARGB_8888);
		// Native code writes the corrected pixels into correctedImage, which is the bitmap
		// returned.
		nativeCorrectPerspective(toPointArray(quad), image, correctedImage);
		
		return correctedImage;
	}

	public final NativeImage correctPerspectiveImage(NativeImage image, Quadrilateral quad)
	{
		int correctedHeight = quad.getMaxWidth();
		int correctedWidth = (int) (correctedHeight * quad.estimateAspectRatio(image.getWidth() / 2, image.getHeight() / 2));
		// Sizes the output the same way as correctPerspective, but here native code produces and
		// returns the resulting NativeImage.
		return nativeCorrectPerspectiveFromNImage(image, toPointArray(quad), correctedWidth, correctedHeight);
	}
	
	public final Quadrilateral detectCorners(Bitmap image)
	{
		int[] points = nativeGetCornerPoints(image);
		Quadrilateral q = new Quadrilateral();
		for (int i = 0; i < 4; i++)
		{
			// The native result is read as four (y, x) pairs, the order toPointArray writes, and
			// each pair is passed to setPoint with its second value first.
			q.setPoint(i, points[i * 2 + 1], points[i * 2]);
		}
		
		return q;
	}
	
	public synchronized native void nativeBrightnessContrast(Bitmap bitmap, float contrast, float brightness);

	public synchronized native void nativeBrightnessContrastFromNImage(NativeImage image, float contrast, float brightness);

	public synchronized native int nativeCorrectPerspective(int[] points, Bitmap origin, Bitmap result);

	public synchronized native NativeImage nativeCorrectPerspectiveFromNImage(NativeImage image, int[] points, int width, int height);

	public synchronized native void nativeEnhanceContrast(Bitmap bitmap, float contrast);

	public synchronized native int nativeEnhanceContrastFromNImage(NativeImage image, float contrast);

	public synchronized native int nativeEnhanceForeground(Bitmap bitmap, int add, int noise, float strength);

	public synchronized native int nativeEnhanceForegroundFromNImage(NativeImage image, int add, int noise, float strength);

	public synchronized native void nativeEnhanceImageColor(Bitmap bitmap, float gain, int base, int limit);

	public synchronized native int nativeEnhanceImageColorFromNImage(NativeImage image, float gain, int base, int limit);

	/**
	 * Not synchronized, unlike most natives here; NativeImage.release calls it, including from
	 * finalize.
	 */
	public native int nativeFreeImage(NativeImage nImage);

	public synchronized native int[] nativeGetCornerPoints(Bitmap bitmap);

	public synchronized native void nativeGrayscale(Bitmap bitmap);

	public synchronized native void nativeGrayscaleFromNImage(NativeImage image);

	public native NativeImage nativeReadImage(String filename, int sample);

	public synchronized native NativeImage nativeRotateImage(NativeImage image, int degrees);

	public synchronized native void nativeThreshold(Bitmap bitmap, float threshold);

	public synchronized native void nativeThresholdFromNImage(NativeImage image, float threshold);

	public native int nativeWriteImage(NativeImage image, String filename, int quality);
}
