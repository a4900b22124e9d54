/*
 * Converts a bitmap or a native image to grayscale in place through the native core and returns
 * the same object. It has no parameters of its own, so nothing beyond the base Filter fields is
 * parceled.
 */
package net.seldalio.scanner.imagecore.filters;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import net.seldalio.scanner.imagecore.NativeImage;
import net.seldalio.scanner.imagecore.NativeImageCore;
import net.seldalio.scannerfree.R;

/**
 * Applies a grayscale filter
 * 
 */
public class GrayscaleFilter extends Filter {
	

	/** (non-Javadoc)
	 * @see android.os.Parcelable#CREATOR
	 */
	public static final Parcelable.Creator<GrayscaleFilter> CREATOR = new GrayscaleFilterCreator();

	/**
	 * Sets base parameters for this filter
	 */
	public GrayscaleFilter() {
		super(R.string.filter_grayscale, R.string.filter_grayscale_tracking, 0);
	}
	
	/**
	 * Reads only the base Filter fields, which matches the lack of a writeToParcel override in
	 * this class.
	 */
	GrayscaleFilter(Parcel in) {
		super(in);
	}
	
	@Override
	public final int getIconResource() {
		return R.drawable.image_processing_filter_grayscale;
	}
	
	@Override
	public final Bitmap applyToBitmap(Bitmap b) {
		NativeImageCore.getInstance().nativeGrayscale(b);
		return b;
	} 
	
	@Override
	public final NativeImage applyToNativeImage(NativeImage image) {
		NativeImageCore.getInstance().nativeGrayscaleFromNImage(image);
		return image;
	}
}
