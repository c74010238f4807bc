/*
 * A full-screen overlay for correcting a photo's model: it shows the photo with eye markers, a
 * brightness slider, a contrast slider and New Photo and Done buttons. show() loads a ModelData
 * into the photo view and sets both sliders from it. While the photo is touched, eye points of
 * that same model are moved in place. Slider changes made by the user are not written to the model
 * here; they go to the Delegate as converted values, as do both button presses. setDelegate and
 * show must both run before user input, because the delegate and the model are used without null
 * checks.
 */
package com.selverel.eyecolor.widgets.adjustview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selverel.eyecolor.data.ModelData;
import com.selverel.eyecolor.widgets.EyeBitmapView;

/** Overlay to drag the eye markers and set brightness and contrast. */
public class AdjustView extends LinearLayout
    implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, View.OnClickListener {
  /**
   * Callbacks the host must supply; every call passes this view as the caller.
   */
  public interface Delegate {
    void onAdjustmentComplete(AdjustView caller);

    void onBrightnessChanged(AdjustView caller, float value);

    void onContrastChanged(AdjustView caller, float value);

    void onNewPhotoSelected(AdjustView caller);
  }

  /**
   * Never null-checked here, so it must be set before any click, slider move or finishAdjustment
   * call.
   */
  Delegate mDelegate;
  ModelData mModel;
  /**
   * Index (0 or 1) of the eye being dragged, or -1 when no drag is active; it is chosen on
   * ACTION_DOWN.
   */
  int mDragEye = -1;
  final EyeBitmapView mPhotoView;
  final SeekBar mBrightnessBar;
  final SeekBar mContrastBar;
  /**
   * Child 0 is New Photo and child 1 is Done; onClick tells them apart only by this order.
   */
  final LinearLayout mButtons;

  public AdjustView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    setBackgroundColor(0xFFFFFFFF);
    setClickable(true);

    mPhotoView = new EyeBitmapView(context, null);
    mPhotoView.setShowMarkers(true);
    mPhotoView.setOnTouchListener(this);
    // A height of 0 with weight 1 gives the photo all the height left after the sliders and
    // buttons.
    addView(mPhotoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    // The progress ranges map to brightness -1..1 (0..200) and contrast 0.5..1.5 (0..100); show()
    // and onProgressChanged use the same offsets in opposite directions.
    mBrightnessBar = addSlider("Brightness", 200);
    mContrastBar = addSlider("Contrast", 100);
    mButtons = new LinearLayout(context);
    for (String label : new String[] {"New Photo", "Done"}) {
      Button button = new Button(context);
      button.setText(label);
      button.setOnClickListener(this);
      mButtons.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
    addView(mButtons);
  }

  /**
   * Adds a label and then a bar, so the children end up as photo, label, bar, label, bar, buttons,
   * and code that indexes children relies on this order.
   */
  SeekBar addSlider(String label, int max) {
    TextView text = new TextView(getContext());
    text.setText(label);
    addView(text);
    SeekBar bar = new SeekBar(getContext());
    bar.setMax(max);
    bar.setOnSeekBarChangeListener(this);
    addView(bar);
    return bar;
  }

  public void setDelegate(Delegate delegate) {
    mDelegate = delegate;
  }

  public void setZoomRange(float minZoom, float maxZoom) {
    mPhotoView.setZoomRange(minZoom, maxZoom);
  }

  /**
   * The model is kept, not copied, so later eye drags change the caller's object. For example,
   * brightness 0.5 gives progress 50 + 100 = 150, and contrast 1.0 gives (1.0 - 0.5) * 100 = 50.
   * Out-of-range values are clamped by SeekBar.setProgress.
   */
  public void show(ModelData model) {
    mModel = model;
    mPhotoView.setModel(model);
    mBrightnessBar.setProgress(Math.round(model.getBrightness() * 100) + 100);
    mContrastBar.setProgress(Math.round((model.getContrast() - 0.5f) * 100));
    setVisibility(VISIBLE);
  }

  // hides the view; reports completion only when it was shown
  public void finishAdjustment() {
    // This check makes repeated calls report completion only once per show().
    if (getVisibility() == VISIBLE) {
      setVisibility(GONE);
      mDelegate.onAdjustmentComplete(this);
    }
  }

  @Override
  public void onClick(View v) {
    // Any click other than New Photo counts as Done.
    if (v == mButtons.getChildAt(0)) {
      mDelegate.onNewPhotoSelected(this);
    } else {
      finishAdjustment();
    }
  }

  // a touch near an eye moves it; other touches go on to zooming
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    final PointF point = mPhotoView.toModel(event.getX(), event.getY());
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      mDragEye = -1;
      // An eye is picked only if it lies strictly closer than three iris radii; with a radius of
      // 10 the touch must fall within 30 model units. On a tie, eye 0 wins.
      float nearest = mModel.getIrisRadius() * 3;
      for (int i = 0; i < 2; ++i) {
        final float distance = (float)Math.hypot(mModel.getEye(i).x - point.x, mModel.getEye(i).y - point.y);
        if (distance < nearest) {
          nearest = distance;
          mDragEye = i;
        }
      }
    } else if (mDragEye >= 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
      // Copies the touch point into the model's own PointF, then redraws so the marker follows.
      mModel.getEye(mDragEye).set(point);
      mPhotoView.invalidate();
    } else if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
      mDragEye = -1;
    }
    // A true result consumes the event; false lets it reach the photo view's own touch handling.
    return mDragEye >= 0;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // setProgress calls from show() arrive with fromUser false, so they are not echoed to the
    // delegate.
    if (fromUser) {
      if (seekBar == mBrightnessBar) {
        // For example, progress 150 gives 0.5 and progress 0 gives -1; on the contrast bar, 50
        // gives 1.0.
        mDelegate.onBrightnessChanged(this, (progress - 100) / 100f);
      } else {
        mDelegate.onContrastChanged(this, 0.5f + progress / 100f);
      }
      // The redraw comes after the delegate call so it shows whatever the delegate changed.
      mPhotoView.invalidate();
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
