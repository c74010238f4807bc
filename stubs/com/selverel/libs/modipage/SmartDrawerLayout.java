// Replacement for the maker's drawer: a ModiPage over the content.
package com.selverel.libs.modipage;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SmartDrawerLayout extends FrameLayout implements View.OnClickListener {
  SmartDrawerLayout(Activity activity, ModiPageConfig config) {
    super(activity);
    setBackgroundColor(0x88000000);
    setVisibility(GONE);
    addView(new ModiPage(activity, config), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
    setOnClickListener(this);
  }

  // put a drawer over the activity's content
  public static SmartDrawerLayout basicSetup(Activity activity, ModiPageConfig config) {
    SmartDrawerLayout drawer = new SmartDrawerLayout(activity, config);
    ((ViewGroup)activity.findViewById(android.R.id.content)).addView(drawer);
    return drawer;
  }

  @Override
  public void onClick(View v) {
    closeDrawer();
  }

  public void openDrawer() {
    setVisibility(VISIBLE);
    bringToFront();
  }

  public void closeDrawer() {
    setVisibility(GONE);
  }

  public boolean isDrawerOpen() {
    return getVisibility() == VISIBLE;
  }
}
