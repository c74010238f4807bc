/*
 * Holds static pixel sizes for the menus and thumbnails, computed from the system display density
 * by calculateSizes; the sizes stay zero until it runs, while the zoom limits are fixed defaults.
 */
package com.selverel.eyecolor.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Sizes in pixels from the display metrics. */
public class LayoutSizes {
  public static int mainMenuHeight;
  public static int mainMenuPadding;
  public static int eyeMenuHeight;
  public static int eyeThumbSize;
  public static float minZoom = 1f;
  public static float maxZoom = 4f;

  public static void calculateSizes() {
    final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
    // Converts dp to pixels with rounding: at density 2.0, 64 dp becomes 128 px.
    mainMenuHeight = Math.round(64 * metrics.density);
    mainMenuPadding = Math.round(6 * metrics.density);
    eyeMenuHeight = Math.round(80 * metrics.density);
    eyeThumbSize = Math.round(48 * metrics.density);
  }
}
