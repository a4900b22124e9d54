/*
 * Wraps the native color enhancement as a filter with three float parameters, gain, base and
 * limit, kept in one array. The constructors fill that array either through setParams or from a
 * parcel, and both apply methods read it at call time, so a later setParams call changes what the
 * next apply does. Images are changed in place and the same object is returned.
 */
package net.seldalio.scanner.imagecore.filters;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import net.seldalio.scanner.imagecore.NativeImage;
import net.seldalio.scanner.imagecore.NativeImageCore;
import net.seldalio.scannerfree.R;

/**
 * Applies a color filter 
 * 
 */
public class ColorFilter extends Filter {

	/** (non-Javadoc)
	 * @see android.os.Parcelable#CREATOR
	 */	
	public static final Parcelable.Creator<ColorFilter> CREATOR = new ColorFilterCreator();

	/** additional parameters for this filter */
	private float[] params;
	
	/**
	 * Sets base parameters for this filter
	 */
	public ColorFilter() {
		super(R.string.filter_color, R.string.filter_color_tracking, 3);
		setParams(1.4f, 20, 230);
	}

	protected ColorFilter(int titleRes, int analyticsRes, float gain, float base, float limit) {
		super(titleRes, analyticsRes, 3);
		setParams(gain, base, limit);
	}

	protected ColorFilter(Parcel in) {
		super(in);
		// writeToParcel stores exactly these three floats after the base fields, and
		// readFloatArray needs an array of the written length, so the size must stay 3.
		params = new float[3];
		in.readFloatArray(params);
	}

	@Override
	public int getIconResource() {
		return R.drawable.image_processing_filter_color;
	}
	
	@Override
	public Bitmap applyToBitmap(Bitmap b) {
		float	gain = params[0],
				base = params[1],
				limit = params[2];

		// Base and limit are truncated, not rounded, so 20.9f would pass 20.
		NativeImageCore.getInstance().nativeEnhanceImageColor(b, gain, (int)base, (int)limit);
		return b;
	} 
	
	@Override
	public NativeImage applyToNativeImage(NativeImage image) {
		float	gain = params[0],
				base = params[1],
				limit = params[2];
		
		NativeImageCore.getInstance().nativeEnhanceImageColorFromNImage(image, gain, (int)base, (int)limit);
		return image;
	}

	public final void setParams(float gain, float base, float limit) {
		this.params = new float[] {gain, base, limit};
	}
	
	/** 
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeFloatArray(this.params);
	}
	
}
