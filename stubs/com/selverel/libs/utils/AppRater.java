// Replacement for the maker's rating prompt: asks to rate from a set number of launches on.
package com.selverel.libs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.selverel.utils.AppKeys;

public class AppRater implements DialogInterface.OnClickListener {
  static final int LAUNCHES_UNTIL_PROMPT = 5;

  final Activity mActivity;
  final SharedPreferences mPrefs;

  public AppRater(Activity activity) {
    mActivity = activity;
    mPrefs = activity.getSharedPreferences("app_rater", Activity.MODE_PRIVATE);
  }

  public void appLaunched() {
    final int launches = mPrefs.getInt("launches", 0) + 1;
    mPrefs.edit().putInt("launches", launches).apply();
    if (launches >= LAUNCHES_UNTIL_PROMPT && !mPrefs.getBoolean("disabled", false)) {
      new AlertDialog.Builder(mActivity).setMessage("Enjoying the app? Please rate it.").setPositiveButton("Rate", this)
          .setNeutralButton("Later", null).setNegativeButton("No thanks", this).show();
    }
  }

  // Rate opens the store page; both Rate and No thanks stop the prompt
  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      AppKeys.openDetailsWebsite(mActivity, mActivity.getPackageName());
    }
    disableReminder();
  }

  public void disableReminder() {
    mPrefs.edit().putBoolean("disabled", true).apply();
  }
}
