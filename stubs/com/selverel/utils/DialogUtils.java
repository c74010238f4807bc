// Replacement for the maker's dialog helpers.
package com.selverel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {
  // confirm, then finish the activity
  public static void askExit(final Activity activity) {
    new AlertDialog.Builder(activity).setMessage("Exit?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            activity.finish();
          }
        }).setNegativeButton("No", null).show();
  }
}
