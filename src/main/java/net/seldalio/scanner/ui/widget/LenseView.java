/*
 * Abstract base for a circular lens view. onDraw clips the canvas to a circle and lets the
 * subclass draw inside it through drawLensContent, then adds a crosshair and a rim overlay bitmap
 * on top. Nothing is drawn until onSizeChanged has recorded a positive size, and each size change
 * discards the cached overlay so it is rebuilt at the new size.
 */
package net.seldalio.scanner.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public abstract class LenseView extends View {
  private boolean sized = false;
  protected int width;
  protected int height;
  private final Paint rimPaint = new Paint();
  private Bitmap lensOverlay;

  public LenseView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LenseView(Context context, AttributeSet attrs, int style) {
    super(context, attrs, style);
    this.rimPaint.setColor(Color.GRAY);
    rimPaint.setStrokeWidth(1.5f);
    rimPaint.setDither(true);
    rimPaint.setAntiAlias(true);
    // The software layer lets clipPath in onDraw take effect on releases where
    // hardware-accelerated canvases do not support it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
  }

  protected abstract void drawLensContent(Canvas canvas);

  /**
   * The parameters come in the order height, then width. For a 200x160 bitmap, radius is 80 and
   * rim_offset is 16. The rim is then an 8-wide gradient stroke on a circle of radius 72, and the
   * inner fill is a radial gradient of radius 64 that stays transparent out to 90% of that radius
   * and brightens slightly toward its edge.
   */
  protected static Bitmap createLensBitmap(int height, int width) {
    final int int_w = width / 2;
    final int int_h = height / 2;
    final int radius = Math.min(int_w, int_h);
    final float rim_offset = radius * .2f;
    final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(result);
    final Paint out = new Paint();
    out.setAntiAlias(true);
    out.setColor(Color.GRAY);
    out.setStyle(Paint.Style.STROKE);
    out.setStrokeWidth(rim_offset / 2.0f);
    final LinearGradient rim =
            new LinearGradient(0, height, width, 0, Color.GRAY, Color.argb(255, 200, 200, 200),
                    Shader.TileMode.CLAMP);
    out.setShader(rim);
    canvas.drawCircle(int_w, int_h, radius - rim_offset / 2.0f, out);
    final int colors[] =
            new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.argb(0, 255, 255, 255),
                    Color.argb(40, 255, 255, 255)};
    final float stops[] = new float[]{0.0f, 0.89f, 0.9f, 1.0f};
    final RadialGradient radial =
            new RadialGradient(int_w, int_h, radius - rim_offset, colors, stops, Shader.TileMode.CLAMP);
    out.setStyle(Paint.Style.FILL_AND_STROKE);
    out.setDither(true);
    out.setShader(radial);
    canvas.drawCircle(int_w, int_h, radius - rim_offset, out);
    return result;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (sized) {
      final int int_w = width / 2;
      final int int_h = height / 2;
      final int radius = Math.min(int_w, int_h);
      final float rim_offset = radius * .12f;
      final Path border = new Path();
      // The clip circle sits 5 pixels inside the largest circle that fits, so the content stays
      // under the rim.
      border.addCircle(int_w, int_h, radius - 5.0f, Path.Direction.CCW);
      canvas.save();
      canvas.clipPath(border);
      drawLensContent(canvas);
      canvas.restore();
      // Each crosshair arm reaches 12% of the radius from the centre, for example 9.6 pixels when
      // the radius is 80.
      canvas.drawLine(int_w - rim_offset, int_h, int_w + rim_offset, int_h, rimPaint);
      canvas.drawLine(int_w, int_h - rim_offset, int_w, int_h + rim_offset, rimPaint);
      // Built on first use at the current size and reused until the next size change.
      if (null == lensOverlay) {
        lensOverlay = createLensBitmap(height, width);
      }
      canvas.drawBitmap(lensOverlay, 0, 0, null);
    }
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldw, int oldh) {
    super.onSizeChanged(width, height, oldw, oldh);
    if (width > 0 && height > 0) {
      sized = true;
      this.width = width;
      this.height = height;
      lensOverlay = null;
    }
  }
}
