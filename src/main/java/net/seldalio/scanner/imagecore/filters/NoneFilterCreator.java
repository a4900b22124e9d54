/*
 * Rebuilds a NoneFilter through its parcel constructor and allocates typed NoneFilter arrays for
 * the Parcelable framework.
 */
package net.seldalio.scanner.imagecore.filters;

import android.os.Parcel;
import android.os.Parcelable;

/** Creator to handle the Parcelable interface */
final class NoneFilterCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) { return new NoneFilter(in); }
	@Override
	public final Object[] newArray(int size) { return new NoneFilter[size]; }
}
