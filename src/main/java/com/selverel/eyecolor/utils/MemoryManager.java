package com.selverel.eyecolor.utils;

import android.graphics.Bitmap;
import android.util.Log;

/** Pixel budgets for bitmaps, scaled by the memory the app may use. */
public class MemoryManager {
  static float sMultiplier = 1f;

  // 1 for a 32 MB heap, at most 4
  public static void loadMemoryMultiplier() {
    final float heapMb = Runtime.getRuntime().maxMemory() / (1024f * 1024f);
    sMultiplier = Math.max(1f, Math.min(4f, heapMb / 32f));
  }

  public static int getPixelCountForMediumIcon() {
    return (int)(128 * 128 * sMultiplier);
  }

  public static int getPixelCountForPhoto() {
    return (int)(640 * 640 * sMultiplier);
  }

  public static void printBitmapInfo(Bitmap bmp, String tag) {
    Log.d("MemoryManager", tag + ": " + bmp.getWidth() + "x" + bmp.getHeight() + ", " + bmp.getByteCount() / 1024 + " KB");
  }
}
