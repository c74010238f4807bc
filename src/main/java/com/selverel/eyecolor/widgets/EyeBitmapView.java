/*
 * Draws a ModelData's adjusted bitmap fitted inside the view, times a pinch zoom kept within
 * [mMinZoom, mMaxZoom], then each eye's style bitmap clipped to a circle of the iris radius.
 * layoutPhoto computes the scale and offset that both onDraw and toModel use, so a touched point
 * maps to what was drawn there. Style bitmaps are loaded on first draw by path and cached in
 * mStyles. Subclasses fill mEyePaths, mEyeOverlays and mShowBefore.
 */
package com.selverel.eyecolor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.selverel.eyecolor.data.ModelData;
import com.selverel.eyecolor.utils.MemoryManager;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;

import java.util.HashMap;


/** The adjusted photo fitted to the view, with pinch zoom and each eye's style drawn round. */
public class EyeBitmapView extends View {
  public enum Mode {
    BOTH, LEFT, RIGHT
  }

  protected ModelData mModel;
  // style path and overlay flag per eye: left, right
  protected final String[] mEyePaths = new String[2];
  protected final boolean[] mEyeOverlays = new boolean[2];
  protected boolean mShowBefore;
  boolean mShowMarkers;
  float mZoom = 1f;
  float mMinZoom = 1f;
  /**
   * Equal to the minimum by default, so pinching does nothing until setZoomRange widens the range.
   */
  float mMaxZoom = 1f;
  /**
   * Set by layoutPhoto before each use: view pixels per bitmap pixel, and the bitmap's top-left
   * corner in the view.
   */
  float mScale;
  float mLeft;
  float mTop;
  final ScaleGestureDetector mScaleDetector;
  /**
   * Keyed by style path; a failed load stores null, which the check in drawPhoto treats as not yet
   * loaded, so it is tried again on the next draw.
   */
  final HashMap<String, Bitmap> mStyles = new HashMap<String, Bitmap>();
  final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
  final PorterDuffXfermode mOverlayMode = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);

  public EyeBitmapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        setZoom(mZoom * detector.getScaleFactor());
        return true;
      }
    });
  }

  public void setModel(ModelData model) {
    mModel = model;
    // Each new model starts fully zoomed out.
    setZoom(mMinZoom);
  }

  public void setZoomRange(float minZoom, float maxZoom) {
    mMinZoom = minZoom;
    mMaxZoom = maxZoom;
    // Re-clamps the current zoom into the new range.
    setZoom(mZoom);
  }

  public void setZoom(float zoom) {
    // For example, with a range of 1 to 4 a zoom of 5 becomes 4.
    mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
    invalidate();
  }

  // outline the eyes (for placing them)
  public void setShowMarkers(boolean showMarkers) {
    // No invalidate here, so the markers appear or vanish on the next redraw.
    mShowMarkers = showMarkers;
  }

  // view pixels per bitmap pixel, and the photo's place in the view
  void layoutPhoto() {
    final Bitmap bmp = mModel.getBitmap();
    // The fit factor times the zoom: a 1080x1920 view and a 640x480 bitmap give min(1.6875, 4) =
    // 1.6875, and zoom 2 gives 3.375.
    mScale = Math.min(getWidth() / (float)bmp.getWidth(), getHeight() / (float)bmp.getHeight()) * mZoom;
    // Centres the bitmap; once zoomed past the view the offsets go negative and the centre stays
    // at the view's centre, e.g. (1080 - 640*3.375)/2 = -540.
    mLeft = (getWidth() - bmp.getWidth() * mScale) / 2;
    mTop = (getHeight() - bmp.getHeight() * mScale) / 2;
  }

  // a view point in the model's actual-size pixels
  public PointF toModel(float x, float y) {
    // Needs a model with a bitmap, and recomputes the layout so the mapping matches the current
    // view size and zoom.
    layoutPhoto();
    // Actual-size pixels to view pixels: view pixels per bitmap pixel times bitmap pixels per
    // actual-size pixel.
    final float k = mScale * mModel.getScale();
    return new PointF((x - mLeft) / k, (y - mTop) / k);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (mModel != null && mModel.getBitmap() != null) {
      layoutPhoto();
      canvas.translate(mLeft, mTop);
      canvas.scale(mScale, mScale);
      // The before view leaves out the styles.
      drawPhoto(canvas, !mShowBefore);
    }
  }

  // draws in bitmap pixels
  protected void drawPhoto(Canvas canvas, boolean withStyles) {
    canvas.drawBitmap(mModel.getBitmap(), 0, 0, mPaint);
    // Eye points and radius are in actual-size pixels and the canvas is in bitmap pixels, so
    // everything is multiplied by the model's scale.
    final float k = mModel.getScale();
    final float radius = mModel.getIrisRadius() * k;
    for (int i = 0; i < 2; ++i) {
      final float x = mModel.getEye(i).x * k;
      final float y = mModel.getEye(i).y * k;
      Bitmap style = withStyles ? mStyles.get(mEyePaths[i]) : null;
      // Loads a missing style at the medium-icon pixel budget and caches it.
      if (withStyles && style == null && mEyePaths[i] != null) {
        style = ReloadableBitmapDrawable.loadBitmap(mEyePaths[i], MemoryManager.getPixelCountForMediumIcon());
        mStyles.put(mEyePaths[i], style);
      }
      if (style != null) {
        canvas.save();
        Path circle = new Path();
        circle.addCircle(x, y, radius, Path.Direction.CW);
        canvas.clipPath(circle);
        // Overlay blends the style with the photo under it; otherwise the style is painted over
        // it. The mode is cleared afterwards so the next photo draw with this shared paint is
        // plain.
        mPaint.setXfermode(mEyeOverlays[i] ? mOverlayMode : null);
        // The style is stretched over the circle's bounding square, then cut to the circle by the
        // clip.
        canvas.drawBitmap(style, null, new RectF(x - radius, y - radius, x + radius, y + radius), mPaint);
        mPaint.setXfermode(null);
        canvas.restore();
      }
      if (mShowMarkers) {
        Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
        marker.setStyle(Paint.Style.STROKE);
        // One eighth of the radius, at least 2 bitmap pixels.
        marker.setStrokeWidth(Math.max(2, radius / 8));
        marker.setColor(0xFF00E676);
        canvas.drawCircle(x, y, radius, marker);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only pinches are handled, but every touch is consumed.
    mScaleDetector.onTouchEvent(event);
    return true;
  }
}
