/*
 * Draws a dark, semi-transparent layer with a spinner and a message; isLoading simply reports
 * whether it is visible.
 */
package com.selverel.eyecolor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A full screen loading layer with a message. */
public class LoadingLayout extends LinearLayout {
  final TextView mText;

  public LoadingLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setBackgroundColor(0xAA000000);
    // Clickable, so while it is shown it takes the taps meant for the views under it.
    setClickable(true);
    addView(new ProgressBar(context));
    mText = new TextView(context);
    mText.setTextColor(0xFFFFFFFF);
    addView(mText);
  }

  public void showFull(int stringId) {
    // Takes a string resource id, not the text itself.
    mText.setText(stringId);
    setVisibility(VISIBLE);
  }

  public void hideFull() {
    setVisibility(GONE);
  }

  public boolean isLoading() {
    return getVisibility() == VISIBLE;
  }
}
