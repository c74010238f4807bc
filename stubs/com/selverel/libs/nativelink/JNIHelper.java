// Replacement for the maker's native link: no native code here, it holds the activity.
package com.selverel.libs.nativelink;

import android.app.Activity;

public class JNIHelper {
  static Activity sActivity;

  public static JNIHelper init(Activity activity) {
    sActivity = activity;
    return new JNIHelper();
  }

  public static Activity getActivity() {
    return sActivity;
  }
}
