/*
 * Holds one photo's bitmap together with its eye points and iris radius, both in actual-size
 * pixels, and its brightness and contrast. Setting the bitmap, brightness or contrast rebuilds the
 * adjusted bitmap through updateAdjustedBitmap, so getBitmap stays in step with them. writeData
 * and readData keep the numbers as Properties text, one format shared by saved photos and
 * progress. For progress, saveBitmapForProgress must come before saveProgress, which writes data
 * only when the bitmap file exists; loadProgress reads both back.
 */
package com.selverel.eyecolor.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** A photo with its eye points and iris radius (in actual-size pixels) and its adjustments. */
public class ModelData {
  private static final String TAG = "ModelData";
  static final String PROGRESS_BITMAP = "model.png";
  static final String PROGRESS_DATA = "model.txt";
  /**
   * Same order as the values arrays in writeData and readData; a new key needs a value at the same
   * index in both.
   */
  static final String[] KEYS = {"actualWidth", "actualHeight", "leftX", "leftY", "rightX", "rightY", "radius",
      "brightness", "contrast"};

  Bitmap mOriginalBitmap;
  Bitmap mBitmap; // adjusted
  String mBitmapPath;
  String mDataName;
  boolean mSaveData;
  int mActualWidth;
  int mActualHeight;
  /**
   * Callers change these points in place through getEye.
   */
  final PointF[] mEyes = {new PointF(), new PointF()}; // left, right
  float mIrisRadius;
  float mBrightness = 0f; // -1 to 1
  float mContrast = 1f; // 0.5 to 1.5

  public void setBitmap(Bitmap bmp) {
    mOriginalBitmap = bmp;
    updateAdjustedBitmap();
  }

  public Bitmap getOriginalBitmap() {
    return mOriginalBitmap;
  }

  // the original with brightness and contrast applied
  public Bitmap getBitmap() {
    return mBitmap;
  }

  public void setBitmapPath(String path) {
    mBitmapPath = path;
  }

  public void setActualBitmapSize(int width, int height) {
    mActualWidth = width;
    mActualHeight = height;
  }

  // bitmap pixels per actual-size pixel
  public float getScale() {
    // For example, a 640-pixel-wide bitmap of a 1280-pixel-wide photo gives 0.5; it needs
    // setActualBitmapSize to have been called, or the float division gives infinity.
    return mOriginalBitmap.getWidth() / (float)mActualWidth;
  }

  // 0 is the left eye, 1 the right one
  public PointF getEye(int index) {
    return mEyes[index];
  }

  public float getIrisRadius() {
    return mIrisRadius;
  }

  public void setIrisRadius(float radius) {
    mIrisRadius = radius;
  }

  public float getBrightness() {
    return mBrightness;
  }

  public float getContrast() {
    return mContrast;
  }

  public void adjustBrightness(float value) {
    mBrightness = value;
    updateAdjustedBitmap();
  }

  public void adjustContrast(float value) {
    mContrast = value;
    updateAdjustedBitmap();
  }

  void updateAdjustedBitmap() {
    // With neutral adjustments the adjusted bitmap is the original itself, not a copy.
    mBitmap = mOriginalBitmap;
    if (mOriginalBitmap != null && (mBrightness != 0f || mContrast != 1f)) {
      final float c = mContrast;
      // Each colour channel becomes c*v + t. With b = 0 the term 128(1-c) holds mid-grey fixed: c
      // = 1.5 gives t = -64 and 1.5*128 - 64 = 128. With c = 1 and b = 0.5, t = 64 is added to
      // every channel; the fourth row leaves alpha alone.
      final float t = mBrightness * 128 + 128 * (1 - c);
      Paint paint = new Paint();
      paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
          c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0})));
      // Every change draws into a new ARGB_8888 bitmap, and the previous adjusted bitmap is
      // dropped.
      mBitmap = Bitmap.createBitmap(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
      new Canvas(mBitmap).drawBitmap(mOriginalBitmap, 0, 0, paint);
    }
  }

  public void setSaveData(boolean saveData) {
    mSaveData = saveData;
  }

  public boolean getSaveData() {
    return mSaveData;
  }

  public void setDataName(String dataName) {
    mDataName = dataName;
  }

  public String getDataName() {
    return mDataName;
  }

  /* one text format for progress and saved photos */
  public boolean writeData(File file) {
    Properties data = new Properties();
    // Values are stored as floats, so a width of 1280 is written as "1280.0"; readData casts it
    // back.
    final float[] values = {mActualWidth, mActualHeight, mEyes[0].x, mEyes[0].y, mEyes[1].x, mEyes[1].y, mIrisRadius,
        mBrightness, mContrast};
    for (int i = 0; i < KEYS.length; ++i) {
      data.setProperty(KEYS[i], String.valueOf(values[i]));
    }
    data.setProperty("save", String.valueOf(mSaveData));
    // A null name is left out, and readData then reads null back.
    if (mDataName != null) {
      data.setProperty("name", mDataName);
    }
    return writeProperties(data, file);
  }

  public void readData(InputStream in) throws IOException {
    Properties data = new Properties();
    data.load(in);
    // Defaults for missing keys: zero for everything except contrast, which is 1.
    final float[] values = {0, 0, 0, 0, 0, 0, 0, 0, 1};
    for (int i = 0; i < KEYS.length; ++i) {
      values[i] = Float.parseFloat(data.getProperty(KEYS[i], String.valueOf(values[i])));
    }
    // The int cast truncates any fraction.
    mActualWidth = (int)values[0];
    mActualHeight = (int)values[1];
    mEyes[0].set(values[2], values[3]);
    mEyes[1].set(values[4], values[5]);
    mIrisRadius = values[6];
    mBrightness = values[7];
    mContrast = values[8];
    // A missing "save" key parses as false.
    mSaveData = Boolean.parseBoolean(data.getProperty("save"));
    mDataName = data.getProperty("name");
    // Applies the loaded brightness and contrast to whatever bitmap is already set.
    updateAdjustedBitmap();
  }

  public static boolean writeProperties(Properties data, File file) {
    // Overwrites the file; any IOException is logged and gives false.
    try (OutputStream out = new FileOutputStream(file)) {
      data.store(out, null);
      return true;
    } catch (IOException e) {
      Log.e(TAG, "could not write " + file, e);
      return false;
    }
  }

  /* progress */
  public boolean saveBitmapForProgress(File dir) {
    // The original is saved rather than the adjusted bitmap, so the reloaded data re-applies
    // brightness and contrast only once.
    return ReloadableBitmapDrawable.saveBitmap(mOriginalBitmap, new File(dir, PROGRESS_BITMAP));
  }

  // the bitmap must have been saved by saveBitmapForProgress()
  public boolean saveProgress(File dir) {
    // No data is written if the bitmap file is missing, which keeps the pair of files from going
    // out of step.
    return new File(dir, PROGRESS_BITMAP).isFile() && writeData(new File(dir, PROGRESS_DATA));
  }

  public boolean loadProgress(File dir) {
    // Set before readData so its updateAdjustedBitmap applies the loaded adjustments to this
    // bitmap; the pixel budget is Integer.MAX_VALUE, where photo picking uses MemoryManager's
    // budget.
    setBitmap(ReloadableBitmapDrawable.loadBitmap(new File(dir, PROGRESS_BITMAP).getPath(), Integer.MAX_VALUE));
    try (InputStream in = ReloadableBitmapDrawable.openStream(new File(dir, PROGRESS_DATA).getPath())) {
      readData(in);
      // True only when the data was read and the bitmap loaded.
      return mOriginalBitmap != null;
    } catch (IOException e) {
      Log.e(TAG, "could not load progress", e);
      return false;
    }
  }
}
