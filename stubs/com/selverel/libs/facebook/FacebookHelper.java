// Stand-in for the Facebook helper: there is never a session.
package com.selverel.libs.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

public class FacebookHelper {
  public static void onResume(Activity activity) {
  }

  public static void onPause(Activity activity) {
  }

  public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    return false;
  }

  public static void postPhoto(Activity activity, Bitmap bmp) {
    Log.d("FacebookHelper", "no session: nothing posted");
  }
}
