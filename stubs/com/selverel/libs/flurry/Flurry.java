// Stand-in for Flurry analytics: events are only logged.
package com.selverel.libs.flurry;

import android.content.Context;
import android.util.Log;

public class Flurry {
  public Flurry(Context context) {
  }

  public static void logEvent(String event, String value) {
    Log.d("Flurry", event + ": " + value);
  }
}
