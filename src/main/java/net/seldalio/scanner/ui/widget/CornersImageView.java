/*
 * Shows an image with an editable four-corner outline drawn over it and lets the user drag each
 * corner with one finger. Corners are stored in image coordinates. handleTouch maps each touch
 * back through the inverted image matrix to choose a corner on down. On each move it shifts that
 * corner by the tracked velocity, rotated into image space by rotationInverse and clamped to the
 * bitmap bounds. onDraw maps the corners forward through the image matrix to draw the filled
 * outline and the grabber bitmaps. An optional MagnifierView gets the overlay on the first move of
 * a drag and follows the active corner, and the outline is saved and restored with the view state.
 */
package net.seldalio.scanner.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;

import net.seldalio.scanner.types.Point;
import net.seldalio.scanner.types.Quadrilateral;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scannerfree.R;

public class CornersImageView extends ImageViewTouchBase {
  // Constants
  private static final String TAG = Logs.tagFor(CornersImageView.class);

  // --- UI state ----------------------------------------------------------------

  boolean dragging, hasQuad;
  /**
   * Optional magnifier attached through setMagnifier; handleTouch checks it for null before each
   * use.
   */
  MagnifierView magnifier;
  /**
   * Set when a drag starts so that the first ACTION_MOVE hands the image overlay to the magnifier;
   * cleared at that point or when the drag ends.
   */
  boolean magnifierPending;
  /**
   * quad holds the live corners in image coordinates and is what onDraw and state saving read;
   * workingQuad is replaced by a fresh copy of quad on every move.
   */
  Quadrilateral quad, workingQuad;
  /**
   * The point (corner) that's currently being manipulated
   */
  int activeCorner;
  /**
   * Obtained on ACTION_DOWN and kept only when a corner is grabbed; it is recycled and nulled when
   * the drag ends or when no corner was close enough.
   */
  VelocityTracker velocityTracker;
  /**
   * Keep track of the previous drag time
   */
  long lastEventTime;

  // --- Drawing -----------------------------------------------------------------

  Matrix rotationInverse;
  private Paint borderPaint = new Paint();
  private Paint fillPaint;
  /** Paint used to draw the corner grabbers */
  private Paint cornerPaint;
  /** Bitmap to use for corner grabbers */
  private Bitmap cornerBitmap;
  /** Half of the width of the corner grabbers. Cached to save recalculation cost. */
  private float grabberHalfWidth;
  /** Half of the height of the corner grabbers. Cached to save recalculation cost. */
  private float grabberHalfHeight;
  /**
   * Created on the first draw and reset on each frame after that, not reallocated.
   */
  private Path quadPath;

  // --- Configuration -----------------------------------------------------------

  float densityDpi;
  /**
   * Index into the two top gravities used to place the magnifier, flipped each time the finger
   * comes close to it.
   */
  int gravityIndex;

  public CornersImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @SuppressWarnings("deprecation")
  // Suppression used for WindowManager.getDefaultDisplay
  public CornersImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    borderPaint.setDither(true);
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(0xEED4D4D4);
    borderPaint.setStrokeWidth(4);
    borderPaint.setStyle(Paint.Style.STROKE);
    fillPaint = new Paint();
    fillPaint.setDither(true);
    fillPaint.setColor(0x3033B5E5);
    cornerPaint = new Paint();
    workingQuad = new Quadrilateral();
    // Starts as a square from (50,50) to (100,100) in image coordinates, but hasQuad stays false,
    // so it is neither drawn nor draggable until setQuad or a state restore.
    quad = new Quadrilateral(new Point[]{
            new Point(50, 50),
            new Point(100, 50),
            new Point(100, 100),
            new Point(50, 100)
    });
    setOnTouchListener(new CornersTouchListener(this));
    // The context must be an Activity, because its window manager supplies the screen density that
    // scales drag speed.
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    densityDpi = metrics.densityDpi;
    gravityIndex = 0;
    // The grabber half sizes are cached so onDraw can centre the bitmap on each mapped corner.
    cornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.corner_grabber);
    grabberHalfHeight = cornerBitmap.getHeight() / 2;
    grabberHalfWidth = cornerBitmap.getWidth() / 2;
  }

  // --- Touch handling ----------------------------------------------------------

  /**
   * Picks the corner closest to the touch on down and moves it along with the pointer velocity
   * while dragging.
   */
  static boolean handleTouch(CornersImageView view, MotionEvent event) {
    // Without a quad, every event is left unconsumed.
    if (!view.hasQuad) {
      return false;
    }
    float x = event.getX();
    float y = event.getY();
    // Touch position in image coordinates
    float[] imagePoint = {x, y};
    // Inverting the image matrix converts the touch from view pixels to bitmap coordinates, the
    // space the quad corners use.
    Matrix inverse = new Matrix();
    view.getImageMatrix().invert(inverse);
    inverse.mapPoints(imagePoint);
    // Once a corner is grabbed, every later event is consumed until the gesture ends.
    if (view.dragging) {
      view.velocityTracker.addMovement(event);
      switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          // Releasing the tracker and hiding the magnifier ends the drag, so the next gesture must
          // begin with ACTION_DOWN again.
          view.velocityTracker.recycle();
          view.velocityTracker = null;
          view.dragging = false;
          if (view.magnifier != null) {
            view.magnifier.setSource(null);
            view.magnifierPending = false;
          }
          break;
        case MotionEvent.ACTION_MOVE: {
          view.workingQuad = new Quadrilateral(view.quad);
          Point point = view.workingQuad.getPoint(view.activeCorner);
          // Velocity is in pixels per second (units of 1000 ms) and is capped at 1000 on each
          // axis.
          view.velocityTracker.computeCurrentVelocity(1000, 1000.0f);
          // Velocity is in view space; rotate it back into image space
          float[] velocity = {view.velocityTracker.getXVelocity(), view.velocityTracker.getYVelocity()};
          view.rotationInverse.mapPoints(velocity);
          long elapsed = event.getEventTime() - view.lastEventTime;
          view.lastEventTime = event.getEventTime();
          // Higher density screens move the corner more slowly
          float divisor = 1000.0f / elapsed * (0.5f * view.densityDpi / 240.0f + 1.0f);
          point.x += velocity[0] / divisor;
          point.y += velocity[1] / divisor;
          // Clamping keeps the corner inside the bitmap, from 0 up to its width and height
          // inclusive.
          point.x = Math.min(Math.max(0.0f, point.x), view.getImageOverlay().getBitmap().getWidth());
          point.y = Math.min(Math.max(0.0f, point.y), view.getImageOverlay().getBitmap().getHeight());
          // The border colour is chosen from the working copy before the point is written back
          // into quad.
          view.updateBorderColor(view.workingQuad);
          // Only the active corner of quad is overwritten; the other three keep their values.
          view.quad.setPoint(view.activeCorner, point.x, point.y);
          if (view.magnifier != null) {
            // The overlay is handed over on the first move, not on down, so a touch that grabs a
            // corner but never moves does not show the magnifier.
            if (view.magnifierPending) {
              view.magnifier.setSource(view.getImageOverlay());
              view.magnifierPending = false;
            }
            if (view.magnifier != null) {
              // Move the magnifier to the other top corner when the finger gets close to it
              int[] gravities = {Gravity.TOP | Gravity.RIGHT, Gravity.TOP | Gravity.LEFT};
              FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.magnifier.getLayoutParams();
              int radius = Math.max(params.width, params.height) / 2;
              int centerX = view.magnifier.getLeft() + radius;
              int centerY = radius + view.magnifier.getTop();
              // The threshold is twice the magnifier radius, measured from its centre. With a
              // magnifier 200 pixels wide, it switches sides when the touch comes within 200
              // pixels of that centre.
              if ((float) Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY))
                      < (int) (radius + radius * 1.0f)) {
                view.gravityIndex = view.gravityIndex == 0 ? 1 : 0;
                params.gravity = gravities[view.gravityIndex];
                view.magnifier.setLayoutParams(params);
              }
            }
            if (view.magnifier != null) {
              // The focus is the clamped corner in image coordinates; the magnifier maps it
              // through its own rotation matrix.
              view.magnifier.setFocus(point.x, point.y);
            }
          }
          view.invalidate();
          break;
        }
        default:
          break;
      }
      return true;
    }
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      view.velocityTracker = VelocityTracker.obtain();
      view.velocityTracker.addMovement(event);
      view.lastEventTime = event.getEventTime();
      // Only corners within 300 pixels (squared distance) can be grabbed
      float closest = 90000.0f;
      for (int i = 0; i < 4; i++) {
        float cornerX = view.quad.getPoint(i).x;
        float cornerY = view.quad.getPoint(i).y;
        float distance = (cornerX - imagePoint[0]) * (cornerX - imagePoint[0])
                + (cornerY - imagePoint[1]) * (cornerY - imagePoint[1]);
        // The strict comparison keeps the first of two equally distant corners, and any closer
        // corner found later replaces the earlier choice.
        if (distance < closest) {
          view.dragging = true;
          view.activeCorner = i;
          view.magnifierPending = true;
          closest = distance;
        }
      }
      // When no corner is in range, the tracker is released and false is returned, so the event is
      // not consumed.
      if (!view.dragging) {
        view.velocityTracker.recycle();
        view.velocityTracker = null;
      }
    }
    return view.dragging;
  }

  /**
   * Switches the border paint between two colours depending on whether the outline is convex and
   * not self-intersecting, so an invalid outline stands out.
   */
  final void updateBorderColor(Quadrilateral aQuad) {
    if (aQuad.isConvex() && aQuad.isSimple()) {
      borderPaint.setColor(0xEED4D4D4);
    } else {
      borderPaint.setColor(0x55FF4444);
    }
  }

  // --- Configuration -----------------------------------------------------------

  public final void setQuad(Quadrilateral aQuad) {
    // A null quad turns off both drawing and dragging through hasQuad.
    quad = aQuad;
    if (aQuad != null) {
      updateBorderColor(quad);
      hasQuad = true;
    } else {
      hasQuad = false;
    }
    invalidate();
  }

  public final void setMagnifier(MagnifierView magnifierView) {
    magnifier = magnifierView;
  }

  // -- Keeping rotation in sync --

  @Override
  public final void setImageOverlay(ImageOverlay overlay, boolean keepMatrix) {
    // The inverse of the overlay's rotation is rebuilt for each new overlay; a null overlay keeps
    // the previous inverse.
    super.setImageOverlay(overlay, keepMatrix);
    if (overlay != null) {
      Matrix imageRotation = new Matrix();
      imageRotation.postRotate(overlay.getRotation());
      rotationInverse = new Matrix();
      imageRotation.invert(rotationInverse);
    }
  }

  // --- Drawing -----------------------------------------------------------------

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (hasQuad) {
      // The corners are flattened into x,y pairs so the image matrix can map all four into view
      // coordinates in one call.
      float[] points = new float[8];
      for (int i = 0; i < 4; ++i) {
        points[i * 2] = quad.getPoint(i).x;
        points[i * 2 + 1] = quad.getPoint(i).y;
      }
      getImageMatrix().mapPoints(points);
      // Quad
      if (quadPath == null) {
        quadPath = new Path();
      }
      quadPath.reset();
      quadPath.moveTo(points[0], points[1]);
      for (int i = 1; i < 4; ++i) {
        quadPath.lineTo(points[i * 2], points[i * 2 + 1]);
      }
      quadPath.close();
      // The fill is drawn before the border so the stroke stays on top.
      canvas.drawPath(quadPath, fillPaint);
      canvas.drawPath(quadPath, borderPaint);
      // Corners
      for (int i = 0; i < 4; i++) {
        canvas.drawBitmap(cornerBitmap, points[i * 2] - grabberHalfWidth, points[i * 2 + 1]
                - grabberHalfHeight, cornerPaint);
      }
    }
  }

  // --- State -------------------------------------------------------------------

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    Bundle bundle = (Bundle) state;
    if (bundle == null) {
      super.onRestoreInstanceState(null);
    } else {
      // These keys must match the ones written in onSaveInstanceState.
      Parcelable superState = bundle.getParcelable("state_super_state");
      super.onRestoreInstanceState(superState);
      quad = bundle.getParcelable("state_quad_points");
      if (quad != null) {
        hasQuad = true;
        // Only the invalid colour is applied here; a valid restored quad keeps whatever colour the
        // border paint already has.
        if (!quad.isConvex() || !quad.isSimple()) {
          borderPaint.setColor(0x55FF4444);
        }
      }
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    Bundle bundle = new Bundle();
    bundle.putParcelable("state_super_state", superState);
    // The quad is written only when one is set, so restoring a bundle without it sets quad to
    // null.
    if (hasQuad) {
      bundle.putParcelable("state_quad_points", quad);
    }
    return bundle;
  }
}
