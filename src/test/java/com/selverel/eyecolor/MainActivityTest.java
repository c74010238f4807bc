/*
 * Robolectric tests that drive MainActivity through its fields and views: launching, picking and
 * adjusting photos, colouring eyes by mode, saving and sharing, the design studio, state restore,
 * and the premium, drawer, rating and exit flows. Each helper runs the main looper after acting,
 * so posted work completes before the asserts. Dialogs are driven through ShadowAlertDialog.
 * Activity results are delivered by calling onActivityResult with the request code of the last
 * recorded start. Many steps depend on child indexes of menus and dialogs, as the inline labels
 * note.
 */
package com.selverel.eyecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selverel.eyecolor.base.R;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Colours the tests expect at the eye centres after choosing the blue and the green entries.
   */
  static final int BLUE = 0xFF1E88E5;
  static final int GREEN = 0xFF43A047;
  MainActivity mActivity;

  /**
   * A null state gives a fresh start; otherwise the activity is re-created from the saved bundle.
   */
  void launch(Bundle state) {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    mActivity = (state == null ? controller.setup() : controller.setup(state)).get();
    idle();
  }

  /**
   * Advances the main looper by one second, running every task due in that time.
   */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  static void click(ViewGroup parent, int index) {
    parent.getChildAt(index).performClick();
    idle();
  }

  /**
   * The scroll view's first child holds one view per eye entry.
   */
  ViewGroup entries() {
    return (ViewGroup)mActivity.mEyeScrollView.getChildAt(0);
  }

  static void chooseItem(int index) {
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    idle();
  }

  static void clickButton(int which) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    idle();
  }

  /**
   * A 300x240 image of one colour, saved as JPEG because the name ends in .jpg. The name is the
   * colour's decimal value, so it can be negative.
   */
  File writeImage(int color) {
    Bitmap bmp = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
    bmp.eraseColor(color);
    File file = new File(mActivity.getCacheDir(), color + ".jpg");
    ReloadableBitmapDrawable.saveBitmap(bmp, file);
    return file;
  }

  // answers the newest request for a result
  void answer(int resultCode, File file) {
    // Each call removes the recorded request, so every answer matches one started activity. A null
    // file sends no data.
    mActivity.onActivityResult(shadowOf(mActivity).getNextStartedActivityForResult().requestCode, resultCode,
        file == null ? null : new Intent().setData(Uri.fromFile(file)));
  }

  // New Photo, Gallery, the file, then the face detection
  void pickPhoto(File file) throws InterruptedException {
    click(mActivity.mMainMenuContainer, 0);
    chooseItem(1);
    answer(Activity.RESULT_OK, file);
    // A zero-length file is expected not to start loading at all.
    assertEquals(file.length() > 0, mActivity.mLoadingView.isLoading());
    waitForDetection();
  }

  void waitForDetection() throws InterruptedException {
    // Sleeps in real time and idles the looper between checks, giving up after 250 rounds, about 5
    // seconds of sleep.
    for (int i = 0; i < 250 && mActivity.mLoadingView.isLoading(); ++i) {
      Thread.sleep(20);
      idle();
    }
  }

  // a result that arrives before init(), after re-creation from state
  void answerEarly(Bundle state, int gettingPhoto, int requestCode) {
    // Sets the saved getting-photo flag before re-creation, so the new activity knows which
    // request it is waiting on when the result arrives.
    state.putInt(MainActivity.INSTANCE_STATE_GETTING_PHOTO, gettingPhoto);
    mActivity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
    mActivity.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(writeImage(0xFF606060))));
    idle();
  }

  void setMode(int item) {
    click(mActivity.mMainMenuContainer, 2);
    chooseItem(item);
  }

  /**
   * Reads the final bitmap at the model's eye point, with the coordinates truncated to whole
   * pixels.
   */
  int eyePixel(int eye) {
    PointF point = mActivity.mCurrentModel.getEye(eye);
    return mActivity.mEyeView.getFinalBitmap().getPixel((int)point.x, (int)point.y);
  }

  @Test
  public void launchShowsMainScreenWithDefaultModel() {
    launch(null);
    assertNull(mActivity.mLogoView.getParent());
    assertEquals(6, mActivity.mMainMenuContainer.getChildCount());
    // create first, the premium entry locked
    assertEquals("Create", ((TextView)((ViewGroup)entries().getChildAt(0)).getChildAt(1)).getText());
    // A lowered alpha marks the locked premium entry.
    assertTrue(entries().getChildAt(3).getAlpha() < 1f);
    assertTrue(mActivity.findViewById(R.id.btn_premium).isShown());
    assertEquals(new PointF(250, 210), mActivity.mCurrentModel.getEye(1));
  }

  @Test
  public void newPhotoIsDetectedAdjustedSavedAndReopened() throws Exception {
    launch(null);
    pickPhoto(writeImage(0xFF606060));
    clickButton(DialogInterface.BUTTON_POSITIVE); // keep the photo
    assertTrue(mActivity.mAdjustView.isShown());

    // drag the left eye marker 10 pixels right
    ViewGroup adjust = mActivity.mAdjustView;
    View photo = adjust.getChildAt(0);
    PointF eye = new PointF(mActivity.mCurrentModel.getEye(0).x, mActivity.mCurrentModel.getEye(0).y);
    // The model is mapped to view coordinates as a 300x240 image fitted and centred in the view.
    // For a 600x600 view, scale = min(2, 2.5) = 2, the x offset is 0 and the y offset is (600 -
    // 480) / 2 = 60.
    float scale = Math.min(photo.getWidth() / 300f, photo.getHeight() / 240f);
    float x = (photo.getWidth() - 300 * scale) / 2 + eye.x * scale;
    float y = (photo.getHeight() - 240 * scale) / 2 + eye.y * scale;
    // The down lands on the eye itself, at distance 0, so AdjustView starts dragging it.
    photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    // Moving 10 * scale view pixels moves the eye 10 model pixels, which is checked after
    // reopening.
    photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 10 * scale, y, 0));

    // the brightness slider changes the adjusted pixels
    ((SeekBar.OnSeekBarChangeListener)adjust).onProgressChanged((SeekBar)adjust.getChildAt(2), 150, true);
    // The grey photo's blue byte of 0x60 is expected to read 0xA0 after the change.
    assertEquals(0xA0, mActivity.mCurrentModel.getBitmap().getPixel(5, 5) & 0xFF);

    // Done saves the photo and its data; saved photos reopens it
    click((ViewGroup)adjust.getChildAt(5), 1);
    File photos = new File(mActivity.getFilesDir(), "saved_photos");
    assertEquals(2, photos.list().length);
    // Switching to the default model first shows that reopening loads the saved data rather than
    // what was already on screen.
    mActivity.mNewPhotoManager.startDefaultModel();
    click(mActivity.mMainMenuContainer, 0);
    chooseItem(2);
    chooseItem(0);
    assertEquals(eye.x + 10, mActivity.mCurrentModel.getEye(0).x, 0.5f);
    assertEquals(0.5f, mActivity.mCurrentModel.getBrightness(), 0.01f);

    // a second Done rewrites only the data
    click(mActivity.mMainMenuContainer, 1);
    click((ViewGroup)adjust.getChildAt(5), 1);
    assertEquals(2, photos.list().length);

    // an empty file keeps the shown photo
    Bitmap shown = mActivity.mCurrentModel.getOriginalBitmap();
    File empty = new File(mActivity.getCacheDir(), "empty.jpg");
    empty.createNewFile();
    pickPhoto(empty);
    // assertEquals on a Bitmap compares by identity, so this checks that the same object is still
    // shown.
    assertEquals(shown, mActivity.mCurrentModel.getOriginalBitmap());

    // back during detection gives the default placement
    click(mActivity.mMainMenuContainer, 0);
    chooseItem(1);
    answer(Activity.RESULT_OK, writeImage(0xFF606060));
    mActivity.onBackPressed();
    // Expects 300 * 0.375 = 112.5 and 240 * 0.42 = 100.8.
    assertEquals(new PointF(300 * 0.375f, 240 * 0.42f), mActivity.mCurrentModel.getEye(0));
  }

  @Test
  public void stylesColourTheEyesByModeWithCompareAndClear() {
    launch(null);
    Bitmap photo = mActivity.mCurrentModel.getOriginalBitmap();
    click(entries(), 1);
    click(entries(), 1); // green
    // A point away from the eyes keeps the photo's pixel.
    assertEquals(photo.getPixel(185, 210), mActivity.mEyeView.getFinalBitmap().getPixel(185, 210));
    setMode(1); // left
    click(entries(), 0); // blue
    assertEquals(BLUE, eyePixel(0));
    assertEquals(GREEN, eyePixel(1));

    // compare shows the photo; a new style turns it off
    click(mActivity.mMainMenuContainer, 5);
    assertTrue(mActivity.mEyeView.isShowingBefore());
    click(entries(), 1);
    // The compare item must lose its selected state once a style is chosen.
    assertFalse(mActivity.mMainMenuContainer.getChildAt(5).isSelected());
    click(mActivity.mMainMenuContainer, 4); // clear
    assertEquals(photo.getPixel(150, 210), eyePixel(0));

    // back to the entries; the overlay entry blends
    mActivity.onBackPressed();
    setMode(0);
    click(entries(), 2);
    click(entries(), 0);
    // The result is neither the plain colour nor the photo's pixel, so it must be a blend.
    assertNotEquals(0xFF8E24AA, eyePixel(1));
    assertNotEquals(photo.getPixel(250, 210), eyePixel(1));

    // a locked entry opens the premium popup
    mActivity.onBackPressed();
    click(entries(), 3);
    assertTrue(mActivity.mPremiumPopup.isShown());
  }

  @Test
  public void finalizeSavesOncePerVisitAndShares() {
    launch(null);
    click(entries(), 1);
    click(entries(), 0);
    click(mActivity.mMainMenuContainer, 3);
    assertEquals(1, mActivity.mEyeSelectedContainer.getChildCount());

    // one picture per visit, with the final pixels
    File pictures = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    click(mActivity.mFinalizeMenuContainer, 1);
    // A second save in the same visit must not add a file.
    click(mActivity.mFinalizeMenuContainer, 1);
    assertTrue(mActivity.mEyeView.getFinalBitmap().sameAs(
        ReloadableBitmapDrawable.loadBitmap(pictures.listFiles()[0].getPath(), Integer.MAX_VALUE)));
    click(mActivity.mFinalizeMenuContainer, 0);
    // Leaving finalize and coming back allows one more save.
    click(mActivity.mMainMenuContainer, 3);
    click(mActivity.mFinalizeMenuContainer, 1);
    assertEquals(2, pictures.list().length);

    // email with subject, body and image; other through a chooser
    click(mActivity.mFinalizeMenuContainer, 2);
    chooseItem(1);
    Intent email = shadowOf(mActivity).getNextStartedActivity();
    assertEquals("Eye Color", email.getStringExtra(Intent.EXTRA_SUBJECT));
    Spanned body = (Spanned)email.getCharSequenceExtra(Intent.EXTRA_TEXT);
    // The body carries a link whose URL ends with the app's own package id.
    assertTrue(body.getSpans(0, body.length(), URLSpan.class)[0].getURL().endsWith("id=com.selverel.eyecolor"));
    assertTrue(email.hasExtra(Intent.EXTRA_STREAM));
    click(mActivity.mFinalizeMenuContainer, 2);
    chooseItem(2);
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(mActivity).getNextStartedActivity().getAction());
  }

  @Test
  public void studioMakesCustomColoursThatCanBeChosenAndDeleted() {
    launch(null);
    Bitmap photo = mActivity.mCurrentModel.getOriginalBitmap();
    File custom = new File(mActivity.getFilesDir(), "custom_contacts");
    click(entries(), 0);
    // Child 0 of the studio is its choose button.
    click(mActivity.mEyeDesignStudio, 0);
    answer(Activity.RESULT_CANCELED, null);
    // A cancelled pick must write no custom file.
    assertEquals(0, custom.list().length);

    // a picked image becomes an entry that colours the eyes
    click(mActivity.mEyeDesignStudio, 0);
    answer(Activity.RESULT_OK, writeImage(0xFFFF0000));
    assertFalse(mActivity.mEyeDesignStudio.isShown());
    click(entries(), 4);
    // With a red image, the green and blue bytes at the eye must both be small.
    assertTrue((eyePixel(0) & 0xFFFF) < 0x2020);

    // deleting it removes its file and entry and clears the eyes
    entries().getChildAt(4).performLongClick();
    clickButton(DialogInterface.BUTTON_POSITIVE);
    assertEquals(0, custom.list().length);
    // Deleting brings the list back to its four built-in entries.
    assertEquals(4, entries().getChildCount());
    assertEquals(photo.getPixel(150, 210), eyePixel(0));
  }

  @Test
  public void earlyResultsReplayAndProgressComesBack() throws Exception {
    launch(null);
    // 1001 is the code the test expects the gallery request to hold.
    answerEarly(new Bundle(), MainActivity.GETTING_PHOTO_NEW, 1001); // gallery's code
    waitForDetection();
    clickButton(DialogInterface.BUTTON_NEGATIVE);
    setMode(1);
    click(entries(), 1);
    click(entries(), 0); // left blue
    setMode(2);
    click(entries(), 1); // right green
    PointF left = mActivity.mCurrentModel.getEye(0);
    Bundle state = new Bundle();
    mActivity.onSaveInstanceState(state);
    // Re-creating from the saved bundle must bring back the eye position and both eye colours.
    launch(state);
    assertEquals(left, mActivity.mCurrentModel.getEye(0));
    assertEquals(BLUE, eyePixel(0));
    assertEquals(GREEN, eyePixel(1));

    // a day old: the default model
    state.putLong(MainActivity.INSTANCE_STATE_PROGRESS_TIMESTAMP, System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS);
    launch(state);
    assertEquals(400, mActivity.mCurrentModel.getOriginalBitmap().getWidth());

    // the studio's result reaches it
    answerEarly(state, MainActivity.GETTING_PHOTO_STUDIO, 1002);
    // The studio's early result must have added a fifth entry.
    assertEquals(5, entries().getChildCount());
  }

  @Test
  public void premiumDrawerRatingAndExit() {
    launch(null);
    mActivity.findViewById(R.id.btn_premium).performClick();
    click(mActivity.mPremiumPopup, 0); // upgrade
    assertTrue(shadowOf(mActivity).getNextStartedActivity().getDataString().endsWith("id=com.selverel.eyecolor.pro"));
    mActivity.onBackPressed();
    assertFalse(mActivity.mPremiumPopup.isShown());

    // menu key opens the drawer
    KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
    mActivity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
    mActivity.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
    assertTrue(mActivity.mModiPageDrawer.isDrawerOpen());

    // the rating prompt shows from the fifth launch until Rate
    for (int i = 0; i < 4; ++i) {
      launch(null);
    }
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    // The drawer's child 0 is its page, whose item 1 is Rate.
    click((ViewGroup)mActivity.mModiPageDrawer.getChildAt(0), 1); // rate
    // Clearing the shadow's record means a null afterwards proves no new dialog opened.
    ShadowAlertDialog.reset();
    launch(null);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    // back on the bare screen asks to exit
    mActivity.onBackPressed();
    clickButton(DialogInterface.BUTTON_POSITIVE);
    assertTrue(mActivity.isFinishing());
  }
}
