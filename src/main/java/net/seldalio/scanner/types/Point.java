/*
 * A PointF with vector helpers for the corner geometry: distance, the 2D cross and dot products,
 * in-place addition, and division by four, which turns the sum of four corners into their mean. It
 * is Parcelable, writing x and then y and reading them back in that order.
 */
package net.seldalio.scanner.types;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Point used for corner representation.
 */
public class Point extends PointF implements Parcelable {
	public Point(final float x, final float y) {
		super( x, y );
	}

	public final double distanceTo( final Point p ) {
		return Math.sqrt( ( p.x - x ) * ( p.x - x ) + ( p.y - y ) * ( p.y - y ) );
	}

	public final void scaleDown() {
		x /= 4;
		y /= 4;
	}

	/**
	 * Z component of the 3D cross product. Its sign tells on which side of this vector p lies, and
	 * it is zero when the two are collinear; e.g. (1, 0) cross (0, 1) = 1.
	 */
	public final float cross(final Point p) {
		return ( x * p.y ) - ( y * p.x );
	}

	public final float dot(final Point p) {
		return ( x * p.x ) + ( y * p.y );
	}

	public final void add(final Point p) {
		x += p.x;
		y += p.y;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private Point( final Parcel in ) {
		x = in.readFloat();
		y = in.readFloat();
	}

	@Override
	public void writeToParcel( final Parcel dest, final int flags ) {
		dest.writeFloat( x );
		dest.writeFloat( y );
	}

	public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
		@Override
		public Point createFromParcel( final Parcel in ) {
			return new Point( in );
		}

		@Override
		public Point[] newArray( final int size ) {
			return new Point[size];
		}
	};
}
