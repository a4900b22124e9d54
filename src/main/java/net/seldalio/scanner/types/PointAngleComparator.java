/*
 * Orders points by direction around a fixed origin, using the sign of the cross product of their
 * offsets: a positive cross puts p1 first. Collinear offsets, including opposite ones, are ordered
 * by squared distance, nearest first.
 */
package net.seldalio.scanner.types;

import java.util.Comparator;

/**
 * Compares the angle of two points.
 */
public final class PointAngleComparator implements Comparator {
	private Point origin;

	public PointAngleComparator(final Point origin) {
		this.origin = origin;
	}

	@Override
	public final int compare( final Object o1, final Object o2 ) {
		final Point p1 = (Point) o1;
		final Point p2 = (Point) o2;

		final Point n1 = new Point( p1.x - origin.x, p1.y - origin.y );
		final Point n2 = new Point( p2.x - origin.x, p2.y - origin.y );

		final float cross = n1.cross( n2 );
		final float lengthSq1 = n1.dot( n1 );
		final float lengthSq2 = n2.dot( n2 );

		int result = -1;

		// E.g. offsets (1, 0) and (2, 0) give cross 0 and 1 < 4, so the result is -1; equal
		// squared lengths give 0.
		if ( cross == 0 ) {
			if ( !( lengthSq1 <= lengthSq2 ) ) {
				result = 1;
			} else if ( lengthSq1 == lengthSq2 ) {
				result = 0;
			}
		} else if ( cross < 0 ) {
			result = 1;
		}
		return result;
	}

}
