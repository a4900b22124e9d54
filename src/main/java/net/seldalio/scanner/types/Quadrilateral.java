/*
 * Holds four corner points in a fixed-size array and computes geometry on them: area, maximum
 * width, convexity and simplicity tests, and an aspect ratio estimate that accounts for
 * perspective. The public constructors copy coordinates into new Point objects, so the points are
 * never shared with the caller. estimateAspectRatio and isConvex both order corners by angle with
 * PointAngleComparator, but only estimateAspectRatio sorts the stored array, so indices seen
 * through getPoint can change after it runs. It is Parcelable, writing the points array and
 * reading back its first four entries.
 */
package net.seldalio.scanner.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import net.seldalio.scanner.util.Logs;

/**
 * Represents a quadrilateral with four corners.
 */
public class Quadrilateral implements Parcelable {
	private static final String TAG = Logs.tagFor( Quadrilateral.class );

	/**
	 * Always holds four entries; the methods index 0..3 without checks.
	 */
	private final Point[] points;

	public Quadrilateral() {
		points = new Point[4];
		for ( int i = 0; i < 4; ++i ) {
			points[i] = new Point( 0, 0 );
		}
	}

	public Quadrilateral( final Quadrilateral q ) {
		this( q.points );
	}

	/**
	 * Copies the first four points by coordinate, so later scale or setPoint calls never touch the
	 * caller's objects; the array must hold at least four non-null points.
	 */
	public Quadrilateral(final Point[] points) {
		this.points = new Point[4];
		for ( int i = 0; i < 4; ++i ) {
			this.points[i] = new Point( points[i].x, points[i].y );
		}
	}

	/**
	 * Reorders the stored points array in place by angle around their mean, so getPoint,
	 * getMaxWidth, isSimple and getArea see the sorted order afterwards.
	 */
	public final double estimateAspectRatio( final int centerX, final int centerY ) {
		// Estimates the real width to height ratio of the quadrilateral seen in perspective.
		double ratio;

		// The center point
		final Point mid = new Point( 0, 0 );
		for ( int i = 0; i < 4; i++ ) {
			mid.add( points[i] );
		}
		// The sum of the four corners divided by 4 is their mean, which becomes the sort origin.
		mid.scaleDown();

		// Sort the corners by their angle around the center.
		final PointAngleComparator gradientComparator = new PointAngleComparator( mid );
		Arrays.sort( points, gradientComparator );

		// Corners relative to the given origin, as (x, y, 0) triples
		final double[] corners = new double[] { points[0].x - centerX, points[0].y - centerY, 0,
				points[1].x - centerX, points[1].y - centerY, 0,
				points[3].x - centerX, points[3].y - centerY, 0,
				points[2].x - centerX, points[2].y - centerY, 0 };

		// Perspective scale factors k2 and k3
		final double k2 = ( ( corners[1] - corners[10] ) * corners[6] - ( corners[0] - corners[9] ) * corners[7] + corners[0] * corners[10]
				- corners[1] * corners[9] )
				/ ( ( corners[4] - corners[10] ) * corners[6] - ( corners[3] - corners[9] ) * corners[7] + corners[3] * corners[10]
						- corners[4] * corners[9] );
		// corners holds points 0, 1, 3 and 2 in that order as (x, y, 0) triples, so index pairs
		// 0–1, 3–4, 6–7 and 9–10 are the x and y of points[0], points[1], points[3] and points[2].
		final double k3 = ( ( corners[1] - corners[10] ) * corners[3] - ( corners[0] - corners[9] ) * corners[4] + corners[0] * corners[10]
				- corners[1] * corners[9] )
				/ ( corners[10] * corners[6] + ( ( corners[7] - corners[10] ) * corners[3] - ( corners[6] - corners[9] ) * corners[4] )
						- corners[9] * corners[7] );
		Logs.debug( TAG, String.format( "k2=%f k3=%f", k2, k3 ) );

		// If neither factor is close to 1, estimate the focal length first.
		if ( !( Math.abs( k2 - 1 ) <= 1e-2 ) && !( Math.abs( k3 - 1 ) <= 1e-2 ) ) {
			// Both factors differ from 1 by more than 0.01 here, which keeps the (k3 - 1) * (k2 -
			// 1) divisor away from zero; the absolute value keeps f_squared non-negative.
			final double f_squared = Math.abs( -( ( k3 * corners[7] - corners[1] ) * ( k2 * corners[4] - corners[1] )
					+ ( k3 * corners[6] - corners[0] ) * ( k2 * corners[3] - corners[0] ) )
					/ ( ( k3 - 1 ) * ( k2 - 1 ) ) );
			final double aspectRatioSq = ( Math.pow( ( corners[3] * k2 - corners[0] ), 2 ) / f_squared
					+ ( Math.pow( ( corners[4] * k2 - corners[1] ), 2 ) / f_squared + Math.pow( ( k2 - 1 ), 2 ) ) )
					/ ( Math.pow( ( k3 * corners[6] - corners[0] ), 2 ) / f_squared
							+ ( Math.pow( ( corners[7] * k3 - corners[1] ), 2 ) / f_squared + Math.pow( ( k3 - 1 ), 2 ) ) );
			ratio = Math.sqrt( aspectRatioSq );
			Logs.debug( TAG, String.format( "f_squared=%f", f_squared ) );
		} else {
			// Plain ratio of the side lengths
			ratio = Math.sqrt( ( ( Math.pow( ( corners[4] - corners[1] ), 2 ) + Math.pow( ( corners[3] - corners[0] ), 2 ) ) ) /
					( Math.pow( ( corners[7] - corners[1] ), 2 ) + Math.pow( ( corners[6] - corners[0] ), 2 ) ) );
		}

		// In the fallback branch the ratio is |points[1] - points[0]| / |points[3] - points[0]|
		// after sorting; e.g. corners 200 and 100 away from points[0] give 2.0.
		return ratio;
	}

	public final Point getPoint( final int i ) {
		return points[i];
	}

	/**
	 * Scales in place about (0, 0); e.g. factor 0.5 moves (40, 20) to (20, 10).
	 */
	public final void scale(final float factor) {
		for ( int i = 0; i < 4; ++i ) {
			points[i].x *= factor;
			points[i].y *= factor;
		}
	}

	public final void setPoint( final int i, final float x, final float y ) {
		points[i].x = x;
		points[i].y = y;
	}

	public final boolean isConvex() {
		boolean isConvex = true;
		final Point[] sorted = new Point[4];

		// Copy the array, we must not modify the original.
		System.arraycopy( points, 0, sorted, 0, 4 );

		// Get the point with the lowest y/x
		float lowestY = Integer.MAX_VALUE, lowestX = Integer.MAX_VALUE;
		// The point with the lowest y (smallest x on a tie) becomes the pivot. It sorts first,
		// since its own offset is (0, 0), giving cross 0 and the shortest length.
		int lowestIndex = 0;
		for ( int i = 0; i < 4; ++i ) {
			if ( sorted[i].y < lowestY || ( sorted[i].y == lowestY && sorted[i].x < lowestX ) ) {
				lowestX = sorted[i].x;
				lowestY = sorted[i].y;
				lowestIndex = i;
			}
		}

		// Comparator to compare the other points based on the supposed
			// origin.
		final PointAngleComparator gradientComparator = new PointAngleComparator( sorted[lowestIndex] );
		Arrays.sort( sorted, gradientComparator );

		// Each consecutive triple of the angle-sorted corners, wrapping around, must not turn the
		// other way; a negative cross marks such a turn. The int cast truncates toward zero, so
		// crosses between -1 and 0 still count as convex.
		for ( int i = 0; i < 4 && isConvex; i++ ) {
			final Point p1 = sorted[i];
			final Point p2 = sorted[(i + 1) % 4];
			final Point p3 = sorted[(i + 2) % 4];
			final float cross = ( p2.x - p1.x ) * ( p3.y - p1.y ) - ( p2.y - p1.y ) * ( p3.x - p1.x );
			if ( (int) cross < 0 ) {
				isConvex = false;
			}
		}
		return isConvex;
	}

	/**
	 * Tests the two pairs of opposite sides, 0–1 against 2–3 and 0–3 against 1–2, with
	 * LineSegment.intersects, so the result depends on the current order of points.
	 */
	public final boolean isSimple() {
		final LineSegment l1 = new LineSegment( points[0], points[1] );
		final LineSegment l2 = new LineSegment( points[2], points[3] );
		final LineSegment l3 = new LineSegment( points[0], points[3] );
		final LineSegment l4 = new LineSegment( points[1], points[2] );
		return !l1.intersects( l2 ) && !l3.intersects( l4 );
	}

	/**
	 * Compares the sides from points[0] to points[3] and from points[1] to points[2] and truncates
	 * the longer; e.g. lengths 99.7 and 120.2 give 120.
	 */
	public final int getMaxWidth() {
		final double a = points[0].distanceTo( points[3] );
		final double b = points[1].distanceTo( points[2] );
		return (int) Math.max( a, b );
	}

	/**
	 * Adds triangles (0, 1, 2) and (2, 3, 0), split along the diagonal from points[0] to
	 * points[2], each as half the absolute cross product; the unit square (0,0), (1,0), (1,1),
	 * (0,1) gives 0.5 + 0.5 = 1.
	 */
	public final double getArea() {
		double area = 0;
		// Calculate the area of the quadrilateral.
		// First, split the quad in two triangles.
		for ( int i = 0; i < 4; i += 2 ) {
			final Point p1 = points[i];
			final Point p2 = points[i + 1];
			final Point p3 = points[(i + 2) % 4];

			final double first = ( p1.x - p3.x ) * ( p2.y - p1.y );
			final double addition = first - ( p3.y - p1.y ) * ( p1.x - p2.x );
			final double triangleArea = Math.abs( 0.5 * addition );
			area += triangleArea;
		}
		return area;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private Quadrilateral( final Parcel in ) {
		// Reads back the array that writeToParcel wrote and keeps its first four entries.
		final Parcelable[] deparcelled = in.readParcelableArray( Point.class.getClassLoader() );
		points = new Point[4];
		System.arraycopy( deparcelled, 0, points, 0, 4 );
	}

	@Override
	public void writeToParcel( final Parcel dest, final int flags ) {
		dest.writeParcelableArray( points, flags );
	}

	public static final Parcelable.Creator<Quadrilateral> CREATOR = new Parcelable.Creator<Quadrilateral>() {
		@Override
		public Quadrilateral createFromParcel( final Parcel in ) {
			return new Quadrilateral( in );
		}

		@Override
		public Quadrilateral[] newArray( final int size ) {
			return new Quadrilateral[size];
		}
	};

	@Override
	public boolean equals( final Object o ) {
		boolean same = false;
		// Corners are compared index by index, so the same four corners stored in another order
		// are not equal.
		if ( o != null && o instanceof Quadrilateral ) {
			final Quadrilateral q = (Quadrilateral) o;
			same = true;
			for ( int i = 0; i < 4 && same; ++i ) {
				same = points[i].x == q.points[i].x && points[i].y == q.points[i].y;
			}
		}
		return same;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode( points );
	}

}
