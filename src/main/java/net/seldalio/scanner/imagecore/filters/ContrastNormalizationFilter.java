/*
 * Runs the native contrast enhancement with a fixed strength of 0.7 on a bitmap or a native image,
 * changing it in place and returning the same object. It keeps no parameters of its own, so a
 * parcel carries only what the base Filter writes, and the parcel constructor reads nothing more.
 */
package net.seldalio.scanner.imagecore.filters;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import net.seldalio.scanner.imagecore.NativeImage;
import net.seldalio.scanner.imagecore.NativeImageCore;
import net.seldalio.scannerfree.R;

/**
 * Applies an automatic contrast normalization filter
 * 
 */
public class ContrastNormalizationFilter extends Filter {

	/** (non-Javadoc)
	 * @see android.os.Parcelable#CREATOR
	 */	
	public static final Parcelable.Creator<ContrastNormalizationFilter> CREATOR = new ContrastNormalizationFilterCreator();

	/**
	 * Sets base parameters for this filter
	 */
	public ContrastNormalizationFilter() {
		super(R.string.filter_contranstnormalization, R.string.filter_contranstnormalization_tracking, 1);
	}
	
	ContrastNormalizationFilter(Parcel in) {
		super(in);
	}

	@Override
	public final int getIconResource() {
		return R.drawable.image_processing_filter_autocontrast;
	}
	
	@Override
	public final Bitmap applyToBitmap(Bitmap b) {
		// Strength is a local constant rather than a field, so both apply methods must be edited
		// together to change it.
		float	strength = 0.7f;

		NativeImageCore.getInstance().nativeEnhanceContrast(b, strength);
		return b;
	} 
	
	@Override
	public final NativeImage applyToNativeImage(NativeImage image) {
		float	strength = 0.7f;

		NativeImageCore.getInstance().nativeEnhanceContrastFromNImage(image, strength);
		return image;
	}
}
