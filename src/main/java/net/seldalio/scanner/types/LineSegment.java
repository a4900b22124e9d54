package net.seldalio.scanner.types;

/**
 * An intersecting line segment helper class.
 */
public final class LineSegment {
	private float slope;
	private float intercept;
	private Point start, end;

	public LineSegment(final Point p1, final Point p2) {
		// A vertical segment yields an infinite or NaN slope, because float division by zero does
		// not throw; intersects handles vertical segments separately.
		slope = ( p1.y - p2.y ) / ( p1.x - p2.x );
		intercept = p1.y - ( slope * p1.x );
		start = p1;
		end = p2;
	}

	/**
	 * Checks if the line segment intersects with another one.
	 *
	 * @param other
	 *            The other line segment.
	 * @return true if the lines intersect, false otherwise.
	 */
	public final boolean intersects(final LineSegment other) {
		if ( start.x == end.x ) {
			// A vertical segment: the other line's height where it crosses x = start.x
			final float y = ( other.slope * start.x ) + other.intercept;
			return y >= Math.min( start.y, end.y ) && y <= Math.max( start.y, end.y );
		}
		// A vertical other segment has no usable slope, so its x is taken directly.
		final float x = other.start.x == other.end.x ? other.start.x : ( other.intercept - intercept ) / ( slope - other.slope );
		// Only this segment's x span is tested, not the other segment's.
		return x >= Math.min( start.x, end.x ) && x <= Math.max( start.x, end.x );
	}
}
