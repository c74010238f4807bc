// Replacement for the maker's info page: the app name, Rate, and Upgrade when a premium package is set.
package com.selverel.libs.modipage;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.utils.AppKeys;

public class ModiPage extends LinearLayout implements View.OnClickListener {
  public interface Delegate {
    void onRateSelected(ModiPage caller);
  }

  final ModiPageConfig mConfig;

  public ModiPage(Context context, ModiPageConfig config) {
    super(context);
    mConfig = config;
    setOrientation(VERTICAL);
    setBackgroundColor(0xFFFFFFFF);
    setClickable(true);
    for (String text : new String[] {config.appName, "Rate", config.premiumPackageName == null ? null : "Upgrade"}) {
      if (text != null) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setPadding(32, 24, 32, 24);
        addView(item);
      }
    }
    // the items after the name, with the highlight colour when pressed
    for (int i = 1; i < getChildCount(); ++i) {
      StateListDrawable background = new StateListDrawable();
      background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(config.highlightColor));
      getChildAt(i).setBackground(background);
      getChildAt(i).setOnClickListener(this);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == getChildAt(1)) {
      AppKeys.openDetailsWebsite(getContext(), getContext().getPackageName());
      mConfig.delegate.onRateSelected(this);
    } else {
      AppKeys.openDetailsWebsite(getContext(), mConfig.premiumPackageName);
    }
  }
}
