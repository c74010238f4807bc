/*
 * Shows the model while android.media.FaceDetector looks for one face on a new thread, then sets
 * both eye points and the iris radius on the UI thread. mThread marks the current detection:
 * finish clears it, so a result whose thread no longer matches is dropped. cancel finishes at once
 * with the default placement. When no face is found, fixed fractions of the photo are used, and
 * the delegate hears of the result either way.
 */
package com.selverel.eyecolor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.util.AttributeSet;

import com.selverel.eyecolor.data.ModelData;

/** Finds a face on a worker thread and places the eyes from it, or by default. */
public class FaceDetectView extends EyeBitmapView {
  public interface Delegate {
    void onFaceDetectionStarted(FaceDetectView caller);

    void onFacePointsDetected(FaceDetectView caller);
  }

  Delegate mDelegate;
  Thread mThread;

  public FaceDetectView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setDelegate(Delegate delegate) {
    mDelegate = delegate;
  }

  public void detect(final Bitmap bmp, ModelData model) {
    setModel(model);
    setVisibility(VISIBLE);
    mDelegate.onFaceDetectionStarted(this);
    mThread = new Thread() {
      @Override
      public void run() {
        // the detector takes RGB_565 bitmaps of even width
        final Bitmap rgb = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() & ~1, bmp.getHeight()).copy(Bitmap.Config.RGB_565, false);
        final FaceDetector.Face[] faces = new FaceDetector.Face[1];
        // At most one face is sought; faces[0] stays null when none is found.
        new FaceDetector(rgb.getWidth(), rgb.getHeight(), 1).findFaces(rgb, faces);
        final Thread thread = this;
        // The result goes back to the UI thread, since finish changes the view and the model.
        post(new Runnable() {
          @Override
          public void run() {
            // a cancelled detection has already placed the eyes
            if (mThread == thread) {
              finish(faces[0]);
            }
          }
        });
      }
    };
    mThread.start();
  }

  // stops a running detection with the default placement
  public boolean cancel() {
    // False when no detection is running.
    if (mThread == null) {
      return false;
    }
    finish(null);
    return true;
  }

  void finish(FaceDetector.Face face) {
    mThread = null;
    setVisibility(GONE);
    if (face != null) {
      PointF mid = new PointF();
      face.getMidPoint(mid);
      final float distance = face.eyesDistance();
      // The eyes sit half the eye distance either side of the face's midpoint on one line, with
      // the radius at a fifth of that distance: a distance of 100 gives eyes 50 either side and a
      // radius of 20.
      mModel.getEye(0).set(mid.x - distance / 2, mid.y);
      mModel.getEye(1).set(mid.x + distance / 2, mid.y);
      mModel.setIrisRadius(distance * 0.2f);
    } else {
      // Dividing by the model's scale gives the photo's actual-size width; a 1000-pixel width puts
      // the eyes at 375 and 625, 42% of the height down, with a radius of 50.
      final float width = mModel.getOriginalBitmap().getWidth() / mModel.getScale();
      final float y = mModel.getOriginalBitmap().getHeight() / mModel.getScale() * 0.42f;
      mModel.getEye(0).set(width * 0.375f, y);
      mModel.getEye(1).set(width * 0.625f, y);
      mModel.setIrisRadius(width * 0.05f);
    }
    mDelegate.onFacePointsDetected(this);
  }
}
