/*
 * Lets the user pick an image through an ACTION_GET_CONTENT request and turns it into a round
 * 128-pixel thumbnail for the delegate. setActivity must run before the button is pressed, because
 * it supplies both the activity used to start the request and the request code. The host has to
 * forward its activity results to onActivityResult, which accepts only that code. On success the
 * delegate receives the thumbnail and the overlay hides. A cancelled or unreadable pick leaves it
 * shown.
 */
package com.selverel.eyecolor.widgets.studio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selverel.libs.RequestCodes;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.signal.SignalActivity;

/** Overlay that makes a round eye thumb from a picked image. */
public class EyeDesignStudio extends LinearLayout implements SignalActivity.ActivityResult {
  /**
   * Side length of the thumbnail, which also sets the pixel limit used when loading the picked
   * image.
   */
  static final int THUMB_SIZE = 128;

  public interface Delegate {
    void onEyeThumbCreated(EyeDesignStudio caller, Bitmap thumb);
  }

  Activity mActivity;
  Delegate mDelegate;
  /**
   * Taken in setActivity and compared in onActivityResult to pick out this overlay's own results.
   */
  int mRequestCode;
  /**
   * True from the button press until a result with the matching code arrives, including a
   * cancelled one.
   */
  boolean mGettingPhoto;

  public EyeDesignStudio(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setBackgroundColor(0xF0FFFFFF);
    setClickable(true);
    Button choose = new Button(context);
    choose.setText("Make an eye colour from a picture");
    choose.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mGettingPhoto = true;
        mActivity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), mRequestCode);
      }
    });
    addView(choose);
  }

  public void setActivity(Activity activity) {
    mActivity = activity;
    // Each call takes a fresh code, so results for a request started before a later call are
    // ignored.
    mRequestCode = RequestCodes.next();
  }

  public void setDelegate(Delegate delegate) {
    mDelegate = delegate;
  }

  public void show() {
    setVisibility(VISIBLE);
  }

  public boolean isGettingPhoto() {
    return mGettingPhoto;
  }

  // closes the studio when shown
  public boolean onBackPressed() {
    if (getVisibility() != VISIBLE) {
      return false;
    }
    setVisibility(GONE);
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A result for another request leaves mGettingPhoto unchanged.
    if (requestCode != mRequestCode) {
      return;
    }
    mGettingPhoto = false;
    if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
      return;
    }
    // The cap is 128 * 128 * 4 = 65536 pixels, four times the thumbnail's area, so a large picture
    // is decoded smaller but still larger than the thumbnail.
    Bitmap image = ReloadableBitmapDrawable.loadBitmap(data.getData().toString(), THUMB_SIZE * THUMB_SIZE * 4);
    if (image == null) {
      Toast.makeText(getContext(), "Could not read that picture", Toast.LENGTH_SHORT).show();
      return;
    }
    // The delegate is not null-checked; the overlay hides only after it has been called.
    mDelegate.onEyeThumbCreated(this, makeThumb(image));
    setVisibility(GONE);
  }

  // the centre square of the image, cut round
  static Bitmap makeThumb(Bitmap image) {
    // For example, a 300x240 image gives side 240, left 30 and top 0, so the central 240x240
    // square is scaled down to 128x128.
    final int side = Math.min(image.getWidth(), image.getHeight());
    final int left = (image.getWidth() - side) / 2;
    final int top = (image.getHeight() - side) / 2;
    Bitmap thumb = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(thumb);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    // The circle is drawn opaque with the default paint. SRC_IN then keeps image pixels only where
    // the circle has alpha, leaving the corners transparent and the rim anti-aliased.
    canvas.drawCircle(THUMB_SIZE / 2f, THUMB_SIZE / 2f, THUMB_SIZE / 2f, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(image, new Rect(left, top, left + side, top + side), new Rect(0, 0, THUMB_SIZE, THUMB_SIZE), paint);
    return thumb;
  }
}
