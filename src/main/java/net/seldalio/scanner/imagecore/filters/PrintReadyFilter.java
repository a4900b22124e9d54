/*
 * Adds a native foreground enhancement before the inherited color enhancement. The bitmap pass
 * records whether the foreground was found and, if not, switches to gain 3.5, base 30, limit 180.
 * The native-image pass reuses that flag and runs the foreground step only after a successful
 * bitmap pass; run first, it skips it. The flag is parceled after the color parameters.
 */
package net.seldalio.scanner.imagecore.filters;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import net.seldalio.scanner.imagecore.NativeImage;
import net.seldalio.scanner.imagecore.NativeImageCore;
import net.seldalio.scannerfree.R;

/**
 * Applies the standard color filter as well as {@code nativeEnhanceForeground()} for foreground
 * enhancement.
 * 
 */
public class PrintReadyFilter extends ColorFilter {
	private static final String TAG = ColorFilter.class.getSimpleName();

	/** (non-Javadoc)
	 * @see android.os.Parcelable#CREATOR
	 */
	public static final Parcelable.Creator<PrintReadyFilter> CREATOR = new PrintReadyFilterCreator();

	/** keeps track if the foreground was found during processing */
	private boolean foregroundFound;

	/**
	 * Sets base parameters for this filter
	 */
	public PrintReadyFilter() {
		this(R.string.filter_printready, R.string.filter_printready_tracking, 0.7f, 20, 235);
	}
	
	public PrintReadyFilter(int titleRes, int analyticsRes, float gain, int base, int limit) {
		super(titleRes, analyticsRes, gain, base, limit);
		foregroundFound = false;
	}
	
	protected PrintReadyFilter(Parcel in) {
		super(in);
		boolean[] b = new boolean[1];
		in.readBooleanArray(b);
		foregroundFound = b[0];
	}

	@Override
	public int getIconResource() {
		return R.drawable.image_processing_filter_printready;
	}
	
	@Override
	public Bitmap applyToBitmap(Bitmap b) {
		int res = NativeImageCore.getInstance().nativeEnhanceForeground(b, 10, 10, 0.3f);
		// Any nonzero native result counts as found.
		foregroundFound = (res != 0);
		
		if (!foregroundFound) {
			Log.d(TAG, "Unable to estimate background image");
			// This replacement stays for the life of the instance; a later successful pass does
			// not restore the constructor's values.
			setParams(3.5f, 30, 180);
		}

		return super.applyToBitmap(b);
	}

	@Override
	public NativeImage applyToNativeImage(NativeImage image) {
		if (foregroundFound) {
			NativeImageCore.getInstance().nativeEnhanceForegroundFromNImage(image, 10, 10, 0.3f);
		}
		return super.applyToNativeImage(image);
	}

	/** 
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeBooleanArray(new boolean[] {foregroundFound});
	}
	
}
