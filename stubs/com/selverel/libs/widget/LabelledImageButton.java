// Replacement for the maker's labelled button: an image above a label, following its states.
package com.selverel.libs.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;

public class LabelledImageButton extends LinearLayout {
  protected final ImageView mImageView;
  protected final TextView mTextView;

  public LabelledImageButton(Context context) {
    super(context);
    setOrientation(VERTICAL);
    setClickable(true);
    mImageView = new ImageView(context);
    mTextView = new TextView(context);
    addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  // the drawable has one paint for pressed and selected
  public void setImage(String path, int maxPixelCount, int pressedColor, int selectedColor) {
    ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(path);
    dr.maxPixelCount = maxPixelCount;
    dr.setHasState(true);
    dr.getPressPaint().setColorFilter(new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP));
    mImageView.setImageDrawable(dr);
  }

  public void setImagePadding(int left, int top, int right, int bottom) {
    mImageView.setPadding(left, top, right, bottom);
  }

  public void setText(String text, int gravity) {
    mTextView.setText(text);
    mTextView.setGravity(gravity);
  }

  public void setTextColors(int normal, int pressed, int selected) {
    mTextView.setTextColor(new ColorStateList(
        new int[][] {{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}},
        new int[] {pressed, selected, normal}));
  }
}
