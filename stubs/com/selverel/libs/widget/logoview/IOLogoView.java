// Replacement for the maker's splash view: reports its first draw, stays on top, then fades out.
package com.selverel.libs.widget.logoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class IOLogoView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {
  public interface Delegate {
    void onFirstDraw(IOLogoView ioLogo);

    void onFadeOutStart(IOLogoView ioLogo);

    void onFadeOutDone(IOLogoView ioLogo);
  }

  public Delegate delegate;
  final Activity mActivity;

  public IOLogoView(Activity activity, View content) {
    super(activity);
    mActivity = activity;
    setBackgroundColor(0xFFFFFFFF);
    setClickable(true);
    ((ViewGroup)content).addView(this);
    getViewTreeObserver().addOnPreDrawListener(this);
  }

  // reports the first draw only
  @Override
  public boolean onPreDraw() {
    getViewTreeObserver().removeOnPreDrawListener(this);
    delegate.onFirstDraw(this);
    return true;
  }

  public void showDefaultLogo() {
    TextView name = new TextView(getContext());
    name.setText(mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()));
    name.setTextSize(32);
    name.setTextColor(0xFF1976D2);
    name.setGravity(Gravity.CENTER);
    addView(name);
  }

  public void showDefaultLoading() {
    addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
  }

  // move over the decor view, where setContentView() does not reach
  public void forceFront() {
    ((ViewGroup)getParent()).removeView(this);
    ((ViewGroup)mActivity.getWindow().getDecorView()).addView(this);
  }

  public void doneIniting() {
    animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        delegate.onFadeOutStart(IOLogoView.this);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        ((ViewGroup)getParent()).removeView(IOLogoView.this);
        delegate.onFadeOutDone(IOLogoView.this);
      }
    });
  }
}
