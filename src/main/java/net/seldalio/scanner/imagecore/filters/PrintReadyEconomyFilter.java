/*
 * Turns the image gray in place and then runs the inherited print-ready steps on it, with gain
 * 0.5, base 30 and limit 225 in place of the parent's defaults.
 */
package net.seldalio.scanner.imagecore.filters;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import net.seldalio.scanner.imagecore.NativeImage;
import net.seldalio.scanner.imagecore.NativeImageCore;
import net.seldalio.scannerfree.R;

/**
 * Applies a grayscale filter then 
 * applies a PrintReady filter with a lower gain.
 * 
 */
public class PrintReadyEconomyFilter extends PrintReadyFilter {

	/** (non-Javadoc)
	 * @see android.os.Parcelable#CREATOR
	 */
	public static final Parcelable.Creator<PrintReadyEconomyFilter> CREATOR = new PrintReadyEconomyFilterCreator();

	/**
	 * Sets base parameters for this filter
	 */
	public PrintReadyEconomyFilter() {
		super(R.string.filter_printready_economy, R.string.filter_printready_economy_tracking, 
				0.5f, 30, 225);
	}
	
	PrintReadyEconomyFilter(Parcel in) {
		super(in);
	}

	@Override
	public final int getIconResource() {
		return R.drawable.image_processing_filter_printready_economy;
	}

	@Override
	public final Bitmap applyToBitmap(Bitmap b) {
		// Grayscale runs before the parent's steps, so the foreground and color passes see a gray
		// image; the parent may still replace these parameters when it finds no foreground.
		NativeImageCore.getInstance().nativeGrayscale(b);
		return super.applyToBitmap(b);
	} 
	
	@Override
	public final NativeImage applyToNativeImage(NativeImage image) {
		NativeImageCore.getInstance().nativeGrayscaleFromNImage(image);
		return super.applyToNativeImage(image);
	}
}
