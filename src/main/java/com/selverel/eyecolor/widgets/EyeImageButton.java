/*
 * Builds one button of the eye menu, as wide as eyeMenuHeight and as tall as its parent, with a
 * thumbnail and a title, drawn at half opacity when locked. Clicks and long clicks go to the given
 * listeners with the locked flag, so the listeners decide what a locked entry does.
 */
package com.selverel.eyecolor.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.selverel.eyecolor.utils.LayoutSizes;
import com.selverel.eyecolor.utils.MemoryManager;
import com.selverel.libs.widget.LabelledImageButton;

/** An entry of the eye menu; a locked one is faded. */
public class EyeImageButton extends LabelledImageButton implements View.OnClickListener, View.OnLongClickListener {
  public interface OnClickListener {
    void onClick(EyeImageButton caller, View viewClicked, boolean locked);
  }

  final boolean mLocked;
  final OnClickListener mOnClick;
  final OnClickListener mOnLongClick;

  public EyeImageButton(Context context, String title, String thumbPath, boolean locked, OnClickListener onClick,
      OnClickListener onLongClick) {
    super(context);
    mLocked = locked;
    mOnClick = onClick;
    mOnLongClick = onLongClick;
    setLayoutParams(new LinearLayout.LayoutParams(LayoutSizes.eyeMenuHeight, LayoutParams.MATCH_PARENT));
    setImage(thumbPath, MemoryManager.getPixelCountForMediumIcon(), 0xFF1976D2, 0xFF1976D2);
    setText(title, Gravity.CENTER_HORIZONTAL);
    setAlpha(locked ? 0.5f : 1f);
    setOnClickListener(this);
    // The long-click listener is attached only when one is given, so mOnLongClick is never null
    // when onLongClick runs.
    if (onLongClick != null) {
      setOnLongClickListener(this);
    }
  }

  @Override
  public void onClick(View v) {
    mOnClick.onClick(this, v, mLocked);
  }

  @Override
  public boolean onLongClick(View v) {
    mOnLongClick.onClick(this, v, mLocked);
    // Returning true consumes the long click, so no ordinary click follows it.
    return true;
  }
}
