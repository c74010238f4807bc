// Replacement for the maker's signal library: hands activity results to the registered objects.
package com.selverel.libs.signal;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class SignalActivity extends Activity {
  public interface ActivityResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
  }

  final ArrayList<ActivityResult> mActivityResults = new ArrayList<ActivityResult>();

  public SignalActivity getSignals() {
    return this;
  }

  public void registerAll(Object obj) {
    if (obj instanceof ActivityResult) {
      mActivityResults.add((ActivityResult)obj);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    for (ActivityResult listener : mActivityResults) {
      listener.onActivityResult(requestCode, resultCode, data);
    }
  }
}
