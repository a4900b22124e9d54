/*
 * Handle to an image held in native memory, with a private constructor, so instances come from the
 * NativeImageCore methods that return them. release frees the native memory, and finalize calls
 * release for images that were never released.
 */
package net.seldalio.scanner.imagecore;

public class NativeImage {
	private boolean freed;
	private final int mNativeImagePointer;
	private final int width;
	private final int height;

	private NativeImage(int nativeImagePtr, int w, int h) {
		mNativeImagePointer = nativeImagePtr;
		width = w;
		height = h;
		freed = false;
	}

	public final void release() {
		// The freed flag makes repeated calls, including the one from finalize, free the native
		// image only once.
		if (!freed) {
			NativeImageCore.getInstance().nativeFreeImage(this);
			freed = true;
		}
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public void finalize() {
		release();
		try {
			super.finalize();
		} catch(Throwable throwable) {
			throwable.printStackTrace();
		}

	}
}
