/*
 * Applies the native threshold to a bitmap or a native image in place with a fixed value of 128
 * and returns the same object. It stores no parameters, so its parcel holds only the base Filter
 * fields and the parcel constructor reads nothing further.
 */
package net.seldalio.scanner.imagecore.filters;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import net.seldalio.scanner.imagecore.NativeImage;
import net.seldalio.scanner.imagecore.NativeImageCore;
import net.seldalio.scannerfree.R;

/**
 * Applies a thresholding (monotone) filter to the image 
 * 
 */
public class ThresholdFilter extends Filter {
	

	/** (non-Javadoc)
	 * @see android.os.Parcelable#CREATOR
	 */
	public static final Parcelable.Creator<ThresholdFilter> CREATOR = new ThresholdFilterCreator();

	/**
	 * Sets base parameters for this filter
	 */
	public ThresholdFilter() {
		super(R.string.filter_threshold, R.string.filter_threshold_tracking, 1);
	}
	
	ThresholdFilter(Parcel in) {
		super(in);
	}
	
	@Override
	public final Bitmap applyToBitmap(Bitmap b) {
		// The threshold is a local constant in each apply method, so both methods must change
		// together.
		float   threshold = 128;

		NativeImageCore.getInstance().nativeThreshold(b, threshold);
		return b;
	} 
	
	@Override
	public final NativeImage applyToNativeImage(NativeImage image) {
		float   threshold = 128;

		NativeImageCore.getInstance().nativeThresholdFromNImage(image, threshold);
		return image;
	}
}
