package net.seldalio.scanner.imagecore.filters;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import net.seldalio.scanner.imagecore.NativeImage;
import net.seldalio.scannerfree.R;

/**
 * Applies no filter (base filter) to the image
 * 
 */
public class NoneFilter extends Filter {
	

	/** (non-Javadoc)
	 * @see android.os.Parcelable#CREATOR
	 */
	public static final Parcelable.Creator<NoneFilter> CREATOR = new NoneFilterCreator();

	/**
	 * Sets base parameters for this filter
	 */
	public NoneFilter() {
		super(R.string.filter_none, R.string.filter_none_tracking, 0);
	}
	
	NoneFilter(Parcel in) {
		super(in);
	}

	@Override
	public final int getIconResource() {
		return R.drawable.image_processing_filter_none;
	}
	
	@Override
	public final Bitmap applyToBitmap(Bitmap b) {
		// Identity step: the input is returned untouched, with no native call.
		return b;
	} 
	
	@Override
	public final NativeImage applyToNativeImage(NativeImage image) {
		// Same for native images: nothing is copied or altered here.
		return image;
	}
}
