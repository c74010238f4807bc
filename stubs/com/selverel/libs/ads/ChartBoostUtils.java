// Stand-in for ChartBoost: no ad ever shows or takes a back press.
package com.selverel.libs.ads;

import android.app.Activity;
import android.util.Log;

public class ChartBoostUtils {
  public static void setupAd(Activity activity) {
  }

  public static void registerLocation(String location) {
  }

  public static void showAd(String location) {
    Log.d("ChartBoostUtils", "no ad shown at " + location);
  }

  public static boolean tryOnBackPressed() {
    return false;
  }
}
