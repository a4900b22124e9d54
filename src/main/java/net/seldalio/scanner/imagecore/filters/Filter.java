package net.seldalio.scanner.imagecore.filters;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import net.seldalio.scanner.imagecore.NativeImage;

/**
 * Base of the image filters: a title, an analytics name and the number of tuning parameters.
 * Each filter works in place on a preview bitmap and on the full-size native image.
 * Subclasses parcel their own fields after these and have their own CREATOR.
 */
public abstract class Filter implements Parcelable {

	private final int titleRes;
	private final int trackingRes;
	private final int paramCount;

	protected Filter(int titleRes, int trackingRes, int paramCount) {
		this.titleRes = titleRes;
		this.trackingRes = trackingRes;
		this.paramCount = paramCount;
	}

	protected Filter(Parcel in) {
		titleRes = in.readInt();
		trackingRes = in.readInt();
		paramCount = in.readInt();
	}

	public abstract Bitmap applyToBitmap(Bitmap b);

	public abstract NativeImage applyToNativeImage(NativeImage image);

	public final Bitmap apply(Bitmap b) {
		return applyToBitmap(b);
	}

	public final NativeImage apply(NativeImage image) {
		return applyToNativeImage(image);
	}

	/** @return the string resource of the filter's title */
	public int getLabel() {
		return titleRes;
	}

	/** @return the string resource of the filter's analytics name */
	public int getNameResId() {
		return trackingRes;
	}

	/** @return the drawable resource of the filter's icon, 0 if it has none */
	public int getIconResource() {
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(titleRes);
		out.writeInt(trackingRes);
		out.writeInt(paramCount);
	}
}
