// Replacement for the maker's premium popup: Upgrade opens the premium package's store page.
package com.selverel.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selverel.utils.AppKeys;

public class PremiumPopup extends LinearLayout implements View.OnClickListener {
  String mPremiumPackageName;

  public PremiumPopup(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setBackgroundColor(0xEE000000);
    setClickable(true);
    for (String label : new String[] {"Upgrade: unlock every eye style", "Close"}) {
      Button button = new Button(context);
      button.setText(label);
      button.setOnClickListener(this);
      addView(button);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == getChildAt(0)) {
      AppKeys.openDetailsWebsite(getContext(), mPremiumPackageName);
    } else {
      setVisibility(GONE);
    }
  }

  public void setPremiumPackageName(String packageName) {
    mPremiumPackageName = packageName;
  }

  public void show() {
    setVisibility(VISIBLE);
  }

  // closes the popup when shown
  public boolean onBackPressed() {
    if (getVisibility() != VISIBLE) {
      return false;
    }
    setVisibility(GONE);
    return true;
  }
}
