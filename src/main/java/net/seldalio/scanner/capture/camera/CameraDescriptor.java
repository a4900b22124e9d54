/*
 * Mutable holder for a camera's orientation in degrees and its facing, 0 for back and 1 otherwise.
 */
package net.seldalio.scanner.capture.camera;

public final class CameraDescriptor {
	public int orientation;

	public int facing;
}
