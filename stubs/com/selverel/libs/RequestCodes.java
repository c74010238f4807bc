// Replacement for the maker's request codes: handed out in order from registerWith(), the same after re-creation.
package com.selverel.libs;

import android.app.Activity;

public class RequestCodes {
  static int sNextCode;

  public static void registerWith(Activity activity) {
    sNextCode = 1000;
  }

  public static int next() {
    return sNextCode++;
  }
}
