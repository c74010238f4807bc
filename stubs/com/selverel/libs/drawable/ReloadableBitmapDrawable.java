// Replacement for the maker's drawable: a bitmap from "asset://", a uri or a file, within maxPixelCount.
package com.selverel.libs.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.selverel.libs.nativelink.JNIHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReloadableBitmapDrawable extends Drawable {
  public int maxPixelCount = 256 * 256;
  final String mPath;
  Bitmap mBitmap;
  boolean mHasState;
  boolean mPressed;
  final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
  final Paint mPressPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

  public ReloadableBitmapDrawable(String path) {
    mPath = path;
  }

  public void setHasState(boolean hasState) {
    mHasState = hasState;
  }

  public Paint getPressPaint() {
    return mPressPaint;
  }

  @Override
  public void draw(Canvas canvas) {
    if (mBitmap == null) {
      mBitmap = loadBitmap(mPath, maxPixelCount);
    }
    if (mBitmap != null) {
      canvas.drawBitmap(mBitmap, null, getBounds(), mPressed ? mPressPaint : mPaint);
    }
  }

  @Override
  public boolean isStateful() {
    return mHasState;
  }

  @Override
  protected boolean onStateChange(int[] state) {
    final boolean wasPressed = mPressed;
    mPressed = false;
    for (int s : state) {
      mPressed |= s == android.R.attr.state_pressed || s == android.R.attr.state_selected;
    }
    invalidateSelf();
    return mPressed != wasPressed;
  }

  @Override
  public void setAlpha(int alpha) {
    mPaint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter filter) {
    mPaint.setColorFilter(filter);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  public static InputStream openStream(String path) throws IOException {
    if (path.startsWith("asset://")) {
      return JNIHelper.getActivity().getAssets().open(path.substring(8));
    } else if (path.contains("://")) {
      return JNIHelper.getActivity().getContentResolver().openInputStream(Uri.parse(path));
    }
    return new FileInputStream(path);
  }

  // decode downsampled by powers of two to at most maxPixelCount pixels; null if unreadable
  public static Bitmap loadBitmap(String path, int maxPixelCount) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    try (InputStream bounds = openStream(path); InputStream in = openStream(path)) {
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(bounds, null, options);
      options.inJustDecodeBounds = false;
      options.inSampleSize = 1;
      while ((long)(options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize) > maxPixelCount) {
        options.inSampleSize *= 2;
      }
      return BitmapFactory.decodeStream(in, null, options);
    } catch (IOException e) {
      Log.e("ReloadableBitmapDrawable", "could not load " + path, e);
      return null;
    }
  }

  // PNG, or JPEG for a .jpg file
  public static boolean saveBitmap(Bitmap bmp, File file) {
    try (OutputStream out = new FileOutputStream(file)) {
      return bmp.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
    } catch (IOException e) {
      Log.e("ReloadableBitmapDrawable", "could not save " + file, e);
      return false;
    }
  }
}
