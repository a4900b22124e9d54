/*
 * Lens that shows the image overlay's bitmap at twice its size, centred on a focus point given in
 * image coordinates. setSource attaches or detaches the bitmap and either fades the view in or
 * hides it, and setFocus moves the point shown. While no bitmap is set, the lens draws nothing.
 */
package net.seldalio.scanner.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class MagnifierView extends LenseView {
  private Bitmap bitmap;
  private Matrix matrix = new Matrix();
  private float focusY;
  private float focusX;

  public MagnifierView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MagnifierView(Context context, AttributeSet attrs, int style) {
    super(context, attrs, style);
  }

  private void showWithAnimation(boolean show) {
    if (!show) {
      setVisibility(View.GONE);
    } else {
      Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
      anim.setAnimationListener(new MagnifierAnimationListener(this));
      this.startAnimation(anim);
    }
  }

  public final void setFocus(float newX, float newY) {
    float points[] = {newX, newY};
    matrix.mapPoints(points);
    focusX = points[0];
    focusY = points[1];
    invalidate();
  }

  @Override
  protected final void drawLensContent(Canvas canvas) {
    final Matrix drawMatrix = new Matrix(this.matrix);
    // Translating the focus to a quarter of the view and then doubling puts it at the centre: with
    // a width of 200 the focus lands at 50, then at 100.
    drawMatrix.postTranslate(-focusX + width / 4.0f, -focusY + height / 4.0f);
    drawMatrix.postScale(2, 2);
    canvas.drawBitmap(bitmap, drawMatrix, null);
  }

  public final void setSource(ImageOverlay overlay) {
    if (null == overlay) {
      matrix = null;
      bitmap = null;
      showWithAnimation(false);
    } else {
      // The fade-in runs only when going from no bitmap to one, not on every call.
      if (bitmap == null) {
        showWithAnimation(true);
      }
      matrix = new Matrix(overlay.getRotationMatrix());
      bitmap = overlay.getBitmap();
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (bitmap != null) {
      super.onDraw(canvas);
    }
  }
}
