/*
 * Holds the main editing view: it assigns style paths to the eyes according to the Mode and
 * reports each change through the delegate. In FINALIZE it ignores touches, so the picture can no
 * longer be zoomed. getFinalBitmap renders the styled photo at the adjusted bitmap's size, and
 * getSelectedEyes gives thumbnails of the chosen styles. Progress keeps the mode, paths and
 * overlay flags in eye_view.txt, apart from ModelData's files.
 */
package com.selverel.eyecolor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selverel.eyecolor.data.ModelData;
import com.selverel.eyecolor.utils.LayoutSizes;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/** The main photo: styles per eye by mode, reporting each change. */
public class EyeView extends EyeBitmapView {
  static final String PROGRESS_FILE = "eye_view.txt";

  public interface Delegate {
    void onChangesDetected(EyeView caller);
  }

  public enum State {
    EDIT, FINALIZE
  }

  Delegate mDelegate;
  Mode mMode = Mode.BOTH;
  State mState = State.EDIT;

  public EyeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setDelegate(Delegate delegate) {
    mDelegate = delegate;
  }

  public void setMode(Mode mode) {
    mMode = mode;
  }

  public void goToState(State state) {
    mState = state;
    setZoom(mMinZoom);
  }

  public void setEyeBitmap(String path, boolean addOverlay) {
    for (int i = 0; i < 2; ++i) {
      // Index 0 is the left eye: LEFT sets only index 0, RIGHT only index 1, since (i == 0) ==
      // false holds just for i = 1, and BOTH sets both.
      if (mMode == Mode.BOTH || (i == 0) == (mMode == Mode.LEFT)) {
        mEyePaths[i] = path;
        mEyeOverlays[i] = addOverlay;
      }
    }
    changed();
  }

  public void removeEyeBitmap(String path) {
    for (int i = 0; i < 2; ++i) {
      // A style used by both eyes is cleared from both, and its cached bitmap is dropped.
      if (path.equals(mEyePaths[i])) {
        mEyePaths[i] = null;
      }
    }
    mStyles.remove(path);
    changed();
  }

  public void clear() {
    // The overlay flags stay but go unused while the paths are null.
    Arrays.fill(mEyePaths, null);
    changed();
  }

  public void resetForNewPhoto() {
    Arrays.fill(mEyePaths, null);
    // Unlike clear, no change is reported to the delegate.
    invalidate();
  }

  public void setShowBefore(boolean showBefore) {
    mShowBefore = showBefore;
    invalidate();
  }

  public boolean isShowingBefore() {
    return mShowBefore;
  }

  public void redraw() {
    invalidate();
  }

  void changed() {
    invalidate();
    // Every change calls the delegate, so it must be set first.
    mDelegate.onChangesDetected(this);
  }

  // a thumb per chosen style
  public View[] getSelectedEyes() {
    ArrayList<View> views = new ArrayList<View>();
    for (int i = 0; i < 2; ++i) {
      // The right eye is skipped when it matches the left, giving one thumbnail for a shared
      // style; a right style with no left one is still listed.
      if (mEyePaths[i] != null && (i == 0 || !mEyePaths[i].equals(mEyePaths[0]))) {
        ImageView view = new ImageView(getContext());
        view.setImageDrawable(new ReloadableBitmapDrawable(mEyePaths[i]));
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutSizes.eyeThumbSize, LayoutSizes.eyeThumbSize));
        views.add(view);
      }
    }
    return views.toArray(new View[views.size()]);
  }

  // the photo with its styles, at the photo's resolution
  public Bitmap getFinalBitmap() {
    final Bitmap bmp = mModel.getBitmap();
    Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
    // Draws on a canvas in bitmap pixels with no view scale or offset, so the result matches the
    // adjusted bitmap's size whatever the zoom.
    drawPhoto(new Canvas(result), true);
    return result;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // In FINALIZE it returns false without reaching the pinch detector.
    return mState == State.EDIT && super.onTouchEvent(event);
  }

  /* progress */
  public boolean saveProgress(File dir) {
    Properties data = new Properties();
    data.setProperty("mode", mMode.name());
    for (int i = 0; i < 2; ++i) {
      // Null paths are left out, and loadProgress reads a missing key back as null.
      if (mEyePaths[i] != null) {
        data.setProperty("path" + i, mEyePaths[i]);
      }
      data.setProperty("overlay" + i, String.valueOf(mEyeOverlays[i]));
    }
    return ModelData.writeProperties(data, new File(dir, PROGRESS_FILE));
  }

  public boolean loadProgress(File dir) {
    Properties data = new Properties();
    try (InputStream in = new FileInputStream(new File(dir, PROGRESS_FILE))) {
      data.load(in);
    } catch (IOException e) {
      // A missing or unreadable file counts as nothing saved and leaves the current state
      // untouched.
      return false; // none saved
    }
    // Defaults to BOTH when no mode was stored.
    mMode = Mode.valueOf(data.getProperty("mode", Mode.BOTH.name()));
    for (int i = 0; i < 2; ++i) {
      mEyePaths[i] = data.getProperty("path" + i);
      // A missing overlay flag reads as false.
      mEyeOverlays[i] = Boolean.parseBoolean(data.getProperty("overlay" + i));
    }
    invalidate();
    return true;
  }
}
