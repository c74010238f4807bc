/*
 * Hosts the photo editor's single screen: it builds the views after a first logo frame, moves
 * between a MAIN editing state and a FINALIZE sharing state, and relays callbacks among the photo
 * manager, face detection, adjustment, eye picker, design studio and eye view. A new photo goes to
 * onBitmapSelected, then through face detection or stored model data, then to adjustment and
 * saving. Progress is written to a files subdirectory from onSaveInstanceState and reloaded in
 * onCreate/init only if the saved timestamp is under a day old. Activity results that arrive
 * before init are cached and replayed at its end.
 */
package com.selverel.eyecolor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selverel.eyecolor.base.R;
import com.selverel.eyecolor.data.ModelData;
import com.selverel.eyecolor.utils.DialogOptions;
import com.selverel.eyecolor.utils.FlurryTracking;
import com.selverel.eyecolor.utils.LayoutSizes;
import com.selverel.eyecolor.utils.MemoryManager;
import com.selverel.eyecolor.widgets.EyeBitmapView;
import com.selverel.eyecolor.widgets.EyeImageButton;
import com.selverel.eyecolor.widgets.EyeScrollView;
import com.selverel.eyecolor.widgets.EyeView;
import com.selverel.eyecolor.widgets.FaceDetectView;
import com.selverel.eyecolor.widgets.LoadingLayout;
import com.selverel.eyecolor.widgets.adjustview.AdjustView;
import com.selverel.eyecolor.widgets.studio.EyeDesignStudio;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.ads.AdmobBannerAd;
import com.selverel.libs.ads.AdmobInterstitialAd;
import com.selverel.libs.ads.AdmobUtils;
import com.selverel.libs.ads.ChartBoostUtils;
import com.selverel.libs.ads.CustomAmazonAds;
import com.selverel.libs.data.PListParser;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.libs.flurry.Flurry;
import com.selverel.libs.modipage.ModiPage;
import com.selverel.libs.modipage.ModiPageConfig;
import com.selverel.libs.modipage.SmartDrawerLayout;
import com.selverel.libs.nativelink.JNIHelper;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.social.ImageSharer;
import com.selverel.libs.utils.AppRater;
import com.selverel.libs.widget.LabelledImageButton;
import com.selverel.libs.widget.PremiumPopup;
import com.selverel.libs.widget.logoview.IOLogoView;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Node;

/**
 * The activity is the delegate for every custom widget it sets up, so each widget reports user
 * actions here, and the matching method below decides which other widget or model to update.
 */
public class MainActivity extends SignalActivity implements AdjustView.Delegate, ImageSharer.Delegate, EyeDesignStudio.Delegate,
    EyeScrollView.Delegate, EyeView.Delegate, FaceDetectView.Delegate, ModiPage.Delegate, NewPhotoManager.Delegate {
  private static final String TAG = "MainActivity";

  // saved progress constants
  static final int PROGRESS_CACHE_DURATION = 1; // in days
  /**
   * Subdirectory of the app's private files directory; getProgressDirectory creates it on demand,
   * and both the model and the eye view write their progress files into it.
   */
  static final String PROGRESS_DIRECTORY = "user_progress";
  /**
   * Bundle key written only when saveProgress succeeded; onCreate reads it with a default of
   * false, so a bundle without it never triggers a progress reload.
   */
  static final String INSTANCE_STATE_PROGRESS_SAVED = "progress_saved";
  /**
   * Holds the save time in milliseconds, which onCreate compares against the current time to
   * decide whether the saved progress is recent enough to reload.
   */
  static final String INSTANCE_STATE_PROGRESS_TIMESTAMP = "progress_timestamp";

  /**
   * MAIN shows the editing menu and eye picker; FINALIZE shows the save/share menu and the
   * selected eyes, and goToState is the only method that switches between them.
   */
  enum State {
    MAIN, FINALIZE
  }

  /**
   * Stays null until the first goToState call, which happens through resetForNewPhoto when the
   * first photo or progress loads.
   */
  State mCurState;

  // getting photo constants, for handling onActivityResult()
  static final int GETTING_PHOTO_NEW = 0;
  /**
   * Marks that the design studio, not the main photo flow, was picking a photo when the instance
   * state was saved, so init shows the studio before replaying the cached result.
   */
  static final int GETTING_PHOTO_STUDIO = 1;
  /**
   * Default meaning no photo pick was in progress; onCreate treats any value above it (0 or 1) as
   * a reason to show the loading screen instead of the logo.
   */
  static final int GETTING_PHOTO_NONE = -1;
  static final String INSTANCE_STATE_GETTING_PHOTO = "getting_photo";
  /**
   * Restored from the bundle in onCreate and read only in init to decide how to replay a cached
   * activity result.
   */
  int mGettingPhotoState;

  // keep track of onActivityResult values
  static class ActivityResultBackup {
    /**
     * The three fields copy the arguments of an onActivityResult call that arrived before init
     * finished, so the same call can be replayed later unchanged.
     */
    int requestCode;
    int resultCode;
    Intent data;
  }
  /**
   * Non-null only between an early onActivityResult and the end of init, which replays it if it
   * was RESULT_OK and then clears it; a second early result replaces the first.
   */
  ActivityResultBackup mActivityResultBackup;

  // flag if need to load saved progress when ready
  boolean mLoadProgress;

  // flag if things should be rendered/enabled upon onActivityResult()
  boolean mActivityReady = false;

  // views
  IOLogoView mLogoView;
  PremiumPopup mPremiumPopup;
  LinearLayout mFinalizeMenuContainer;
  LinearLayout mMainMenuContainer;
  LinearLayout mEyeSelectedContainer;
  EyeDesignStudio mEyeDesignStudio;
  LoadingLayout mLoadingView;
  AdjustView mAdjustView;
  EyeScrollView mEyeScrollView;
  EyeView mEyeView;
  FaceDetectView mFaceDetectView;
  SmartDrawerLayout mModiPageDrawer;
  FrameLayout mAdmobContainerMain;
  FrameLayout mAdmobContainerFinalize;

  // ads
  ArrayList<String> mChartBoostLocations;
  AdmobBannerAd mAdmobBannerMain;
  AdmobBannerAd mAdmobBannerFinalize;
  AdmobInterstitialAd mAdmobInterstitial;

  // regular member variables
  ModelData mCurrentModel;
  NewPhotoManager mNewPhotoManager;
  ImageSharer mImageSharer;
  JNIHelper mJNIHelper;
  Flurry mFlurry;
  AppRater mAppRater;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must be false until init finishes, because onActivityResult, onBackPressed and
    // onSaveInstanceState all check it to avoid touching views that are not built yet.
    mActivityReady = false;

    // do crucial things before logo screen!
    doBeforeLogoScreen();

    // A null bundle means a fresh launch, so the launch counter is updated and nothing is
    // restored; otherwise the photo pick state and progress flag are rebuilt from the bundle.
    if (savedInstanceState == null) {
      // called from launcher
      mAppRater.appLaunched();

      // set instance state to default values
      mGettingPhotoState = GETTING_PHOTO_NONE;
      mLoadProgress = false;
    } else {
      // restore state from instance state
      // getting photo
      mGettingPhotoState = savedInstanceState.getInt(INSTANCE_STATE_GETTING_PHOTO, GETTING_PHOTO_NONE);

      // saved progress
      if (savedInstanceState.getBoolean(INSTANCE_STATE_PROGRESS_SAVED, false)) {
        // make sure the saved data is not older than a set duration
        long curTime = System.currentTimeMillis();
        // A missing timestamp reads as -1, making the difference larger than a day, so progress is
        // not reloaded.
        long saveTime = savedInstanceState.getLong(INSTANCE_STATE_PROGRESS_TIMESTAMP, -1);
        // With a one-day window, a save at 10:00 restored at 09:00 the next day differs by 23
        // hours and is reloaded, while a restore at 11:00 the next day differs by 25 hours and is
        // discarded.
        if (curTime - saveTime < PROGRESS_CACHE_DURATION * DateUtils.DAY_IN_MILLIS) {
          mLoadProgress = true;
        }
      }
    }

    // setup logo view first
    mLogoView = new IOLogoView(this, findViewById(android.R.id.content));

    // check if need to default/progress loading
    if (mGettingPhotoState > GETTING_PHOTO_NONE || mLoadProgress) {
      // A pending photo result or progress reload means the user was mid-task, so a loading
      // indicator replaces the launch logo.
      mLogoView.showDefaultLoading();
    } else {
      mLogoView.showDefaultLogo();
    }

    // init runs from this delegate rather than directly in onCreate, so the logo or loading screen
    // gets drawn before the slower view setup starts.
    mLogoView.delegate = new IOLogoView.Delegate() {
      @Override
      public void onFirstDraw(IOLogoView ioLogo) {
        // The 50 ms delay posts init after the first frame has been handed off; forceFront and
        // bringToFront keep the logo covering the layout that init's setContentView adds beneath
        // it.
        mLogoView.postDelayed(new Runnable() {
          @Override
          public void run() {
            mLogoView.forceFront();
            mLogoView.bringToFront();

            // init activity here
            init();

            // signal logo view that we're done
            mLogoView.doneIniting();
          }
        }, 50);
      }

      @Override
      public void onFadeOutStart(IOLogoView ioLogo) {
        // refresh any active admob ads
        if (mAdmobBannerMain != null && !isPremium()) {
          // The banners were created during init while hidden under the logo, so they are
          // refreshed as the logo starts to fade; the null checks cover the case where setupAdmob
          // skipped creating them.
          mAdmobBannerMain.refreshAd();
        }

        if (mAdmobBannerFinalize != null && !isPremium()) {
          mAdmobBannerFinalize.refreshAd();
        }
      }

      @Override
      public void onFadeOutDone(IOLogoView ioLogo) {

      }
    };
  }

  /**
   * Order matters here: sizes are computed before any setup reads LayoutSizes, the content view
   * must exist before any findViewById, and the main and finalize menus must exist before
   * goToState, whose disableCompare indexes their children.
   */
  void init() {
    // make calculations
    LayoutSizes.calculateSizes();

    // set content view
    setContentView(R.layout.activity_main);

    // admob
    setupAdmob();

    // share imager
    mImageSharer = new ImageSharer(getAppName(), this, this);

    // setup views
    setupPremiumButton();
    setupPremiumPopup();
    setupAdjustView();
    setupFaceDetectView();
    setupNewPhotoManager();
    setupEyeView();
    setupEyeDesignStudio();
    setupLoadingView();
    setupModiPage();
    setupMainMenu();
    setupFinalizeMenu();
    setupEyeScrollView();
    setupEyeSelectedContainer();

    // activity ready to show data and receive results (contain its own callbacks)
    mActivityReady = true;
    // mActivityReady is set before the replay below, so the replayed onActivityResult takes the
    // live branch instead of being cached again.
    onActivityReady();

    // try to re-run the result from last onActivityResult
    if (mActivityResultBackup != null && mActivityResultBackup.resultCode == RESULT_OK) {
      Log.d(TAG, "Found cached onActivityResult");
      // No progress is loaded in the new-photo case; the replayed result leads either to
      // onBitmapSelected with the new image or to onBadPhotoSelected, which falls back to
      // tryLoadingProgress when no photo is shown yet.
      if (mGettingPhotoState == GETTING_PHOTO_NEW) {
        // re-run for new photo
        Log.d(TAG, "Re-run onActivityResult for new photo");
        // Replays the cached arguments; the live branch passes them to the FacebookHelper first
        // and otherwise to super.onActivityResult.
        onActivityResult(mActivityResultBackup.requestCode, mActivityResultBackup.resultCode, mActivityResultBackup.data);
      } else {
        // start loading any saved progress
        tryLoadingProgress();

        // re-run for design studio
        if (mGettingPhotoState == GETTING_PHOTO_STUDIO) {
          // show studio first
          Log.d(TAG, "Re-run onActivityResult for eye design studio");
          // The studio is opened before the replay so the photo the result delivers lands in a
          // visible studio, with the saved progress already behind it.
          mEyeDesignStudio.show();
          onActivityResult(mActivityResultBackup.requestCode, mActivityResultBackup.resultCode, mActivityResultBackup.data);
        }
      }
    } else {
      // start loading any saved progress
      tryLoadingProgress();
    }

    // clear cache
    mActivityResultBackup = null;
  }

  /**
   * Shows four choices whose index maps to an eye mode; choice 3 (cancel) leaves the current mode
   * unchanged but is still reported to tracking as "cancel".
   */
  void askMode() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.dialog_mode_title);
    // The order of this array is the order of the which indexes tested below: 0 both, 1 left, 2
    // right, 3 cancel.
    final String[] items = {getResources().getString(R.string.dialog_mode_both),
        getResources().getString(R.string.dialog_mode_left), getResources().getString(R.string.dialog_mode_right),
        getResources().getString(R.string.dialog_cancel)};
    builder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        String whichStr;
        if (which == 0) {
          mEyeView.setMode(EyeBitmapView.Mode.BOTH);
          whichStr = "both";
        } else if (which == 1) {
          mEyeView.setMode(EyeBitmapView.Mode.LEFT);
          whichStr = "left";
        } else if (which == 2) {
          mEyeView.setMode(EyeBitmapView.Mode.RIGHT);
          whichStr = "right";
        } else {
          whichStr = "cancel";
        }

        // flurry
        FlurryTracking.eyeModeSelected(whichStr);
      }
    });
    builder.show();
  }

  /**
   * The answer is stored on the current model only; onAdjustmentComplete reads it later to decide
   * whether to write the photo and its data to storage.
   */
  void askSaveNewModel() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // The dialog is shown alongside the adjust view, and dismissing it without a button leaves the
    // model's save flag unchanged.
    builder.setTitle(R.string.dialog_savephoto_title).setMessage(R.string.dialog_savephoto_message)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                             mCurrentModel.setSaveData(true);
                           }
                         }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                             mCurrentModel.setSaveData(false);
                           }
                         }).show();
  }

  /**
   * The option list varies by store, so the click handler identifies the choice by comparing its
   * text, not by its index.
   */
  void askShare() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Built dynamically because the first option may be absent; with it, email is index 1, without
    // it email is index 0.
    final ArrayList<String> arrayBuilder = new ArrayList<String>();

    // no facebook option on the samsung store
    if (AppKeys.getShared().appStore != AppKeys.AppStore.Samsung) {
      arrayBuilder.add(DialogOptions.facebook());
    }

    arrayBuilder.add(DialogOptions.email());
    arrayBuilder.add(DialogOptions.other());
    arrayBuilder.add(DialogOptions.cancel());
    // The array is final so the click listener can look up the chosen label by index.
    final String[] items = arrayBuilder.toArray(new String[arrayBuilder.size()]);

    builder.setTitle(R.string.dialog_share_title).setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Cancel matches none of the branches, so it does nothing but is still sent to tracking.
        String whichStr = items[which];
        if (whichStr.equals(DialogOptions.facebook())) {
          mImageSharer.facebook();
        } else if (whichStr.equals(DialogOptions.email())) {
          mImageSharer.email(getAppName(), getEmailBody());
        } else if (whichStr.equals(DialogOptions.other())) {
          mImageSharer.share();
        }

        // flurry
        FlurryTracking.shareOptionSelected(whichStr);
      }
    }).show();
  }

  /**
   * Turns off the before/after view and clears both compare buttons' selected state, relying on
   * compare being child 5 of the main menu and child 3 of the finalize menu as added in their
   * setup methods.
   */
  void disableCompare() {
    mEyeView.setShowBefore(false);
    mMainMenuContainer.getChildAt(5).setSelected(false);
    mFinalizeMenuContainer.getChildAt(3).setSelected(false);
  }

  /**
   * Runs in onCreate before the logo appears, so these objects exist before init; mAppRater in
   * particular is used right after for the launch count, and mChartBoostLocations is read later by
   * the finalize button.
   */
  void doBeforeLogoScreen() {
    // initialize variables
    mJNIHelper = JNIHelper.init(this);
    RequestCodes.registerWith(this);

    // other initialize procedures
    MemoryManager.loadMemoryMultiplier();
    mFlurry = new Flurry(this);
    setupChartBoost();
    mAppRater = new AppRater(this);
  }

  /**
   * Both branches toggle the same four containers in opposite ways; the ad containers are switched
   * only when not premium because setupAdmob leaves them null otherwise.
   */
  void goToState(State state) {
    // exit any existing states
    disableCompare();

    // actual going to new state
    switch (state) {
      case MAIN:
        mMainMenuContainer.setVisibility(View.VISIBLE);
        mEyeScrollView.setVisibility(View.VISIBLE);
        mFinalizeMenuContainer.setVisibility(View.GONE);
        mEyeSelectedContainer.setVisibility(View.GONE);

        // isPremium returns false in this class, so this block runs unless a subclass overrides
        // it.
        if (!isPremium()) {
          mAdmobContainerMain.setVisibility(View.VISIBLE);
          mAdmobContainerFinalize.setVisibility(View.GONE);
        }

        mEyeView.goToState(EyeView.State.EDIT);
        mImageSharer.resetSaves();
        // Re-enables the finalize menu's save button (child 1), which its click handler disables
        // after one save so each finalize pass can save once.
        mFinalizeMenuContainer.getChildAt(1).setSelected(false); // reset save button
        // Drops the eye views that the finalize button moved into this container, so the next
        // FINALIZE pass starts empty.
        mEyeSelectedContainer.removeAllViews();
        break;
      case FINALIZE:
        mMainMenuContainer.setVisibility(View.GONE);
        mEyeScrollView.setVisibility(View.GONE);
        mFinalizeMenuContainer.setVisibility(View.VISIBLE);
        mEyeSelectedContainer.setVisibility(View.VISIBLE);

        if (!isPremium()) {
          mAdmobContainerMain.setVisibility(View.GONE);
          mAdmobContainerFinalize.setVisibility(View.VISIBLE);
        }

        // The selected-eye container is not filled here; the finalize button's listener adds the
        // eye views after calling this method.
        mEyeView.goToState(EyeView.State.FINALIZE);
        break;
    }

    // finally officially go to state
    mCurState = state;
  }

  /* redirect menu button press to modipage drawer */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Consuming the menu key on key down keeps the default handling from running, so onKeyUp alone
    // opens the drawer once the drawer exists.
    if (keyCode == KeyEvent.KEYCODE_MENU && mModiPageDrawer != null) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // The drawer is opened on release so one press opens it once; before setupModiPage runs, the
    // key falls through to the default handling.
    if (keyCode == KeyEvent.KEYCODE_MENU && mModiPageDrawer != null) {
      mModiPageDrawer.openDrawer();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  /* getters */
  // get app name for share messages
  public String getAppName() {
    return getString(R.string.app_name);
  }

  // get email body to use in emails
  String getEmailBody() {
    // Produces an HTML fragment: the localized body text, a line break, and a link whose text is
    // the app name and whose target is the app's web page.
    return getString(R.string.email_body) + "<br /><a href=\"" + AppKeys.getAppDetailsWebsite() + "\">" + getAppName()
        + "</a><br />";
  }

  // get menu button wtih labels (for main menu, finalize menu)
  LabelledImageButton getMenuButton(String imagePath, String label, int pad, View.OnClickListener clickListener) {
    LabelledImageButton button = new LabelledImageButton(this);
    // Zero width with weight 1 makes every menu button share the container width equally unless a
    // caller changes the weight.
    button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    button.setImage(imagePath, MemoryManager.getPixelCountForMediumIcon(), 
          getResources().getColor(R.color.highlight_blue), getResources().getColor(R.color.highlight_blue));
    button.setImagePadding(pad, pad, pad, pad);
    button.setText(label, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    button.setTextColors(getResources().getColor(R.color.text_black), getResources().getColor(R.color.highlight_blue),
        getResources().getColor(R.color.highlight_blue));
    button.setOnClickListener(clickListener);
    return button;
  }

  /**
   * Finishing the adjustment is what hides the view.
   */
  void hideAdjustView() {
    mAdjustView.finishAdjustment();
  }

  /**
   * Every ad, popup and locked-style branch keys off this value; being public and non-final, it
   * can be overridden in a subclass.
   */
  public boolean isPremium() {
    return false;
  }

  // reset views and state before showing a new photo
  void resetForNewPhoto() {
    // Resets MAIN state first, which also clears compare and the selected eyes, then closes the
    // adjust view and resets the eye view and picker before the old bitmap is dropped.
    goToState(State.MAIN);
    mAdjustView.finishAdjustment();
    mEyeView.resetForNewPhoto();
    mEyeScrollView.goToState(EyeScrollView.State.MAIN);
    // Requests garbage collection so the previous photo's bitmaps can be reclaimed before a new
    // one is decoded.
    System.gc();
  }

  /* saving progress */
  // get directory for app to save any user progress
  File getProgressDirectory() {
    // Under the app's private files directory, so only this app can read the saved progress.
    File dir = new File(getFilesDir(), PROGRESS_DIRECTORY);

    // create directory if needed
    if (!dir.exists()) {
      // Creates only the last directory level, since the files directory already exists.
      dir.mkdir();
    }

    // make sure is a directory
    if (!dir.isDirectory()) {
      // Returning null when the path exists but is a file tells callers to skip saving or loading.
      dir = null;
    }

    return dir;
  }

  // directly call this method upon a call from onSaveInstanceState, will manually add "progress_saved" to outState if
  // returns true
  boolean saveProgress() {
    // Returns false when there is no model yet, no usable directory, or either part fails; the
    // caller writes the bundle flags only on true.
    boolean success = false;

    if (mCurrentModel == null) {
      Log.e(TAG, "Current model not ready");
    } else {
      final File progressDir = getProgressDirectory();

      if (progressDir == null) {
        Log.e(TAG, "Could not find valid progress directory");
      } else {
        // ask model to save itself first
        success = mCurrentModel.saveProgress(progressDir);

        // if successfully saved model, then let others save
        if (success) {
          // The eye view saves only after the model saved, so a true result means both parts were
          // written.
          success = mEyeView.saveProgress(progressDir);
        }
      }
    }

    return success;
  }

  // load saved progress; resets the mLoadProgress flag
  boolean loadProgress() {
    // Returns true only when the model and eye view both loaded; on false, the eye view has been
    // reset and holds no model, and the caller supplies a default.
    boolean success = false;
    // Cleared up front so a failed load is not retried on the next call to tryLoadingProgress.
    mLoadProgress = false;

    final File progressDir = getProgressDirectory();
    if (progressDir == null) {
      Log.e(TAG, "Could not find valid progress directory");
    } else {
      // reset since we're undergoing a new reload from progress
      resetForNewPhoto();

      // make new model data that's totally valid
      mCurrentModel = new ModelData();

      // ask current model to load itself
      success = mCurrentModel.loadProgress(progressDir);

      // if model itself loaded successfully, ask others to load
      if (success) {
        // The eye view loads only after the model succeeded, mirroring saveProgress's order.
        success = mEyeView.loadProgress(progressDir);
      }

      // if everything loaded, give eye view the model
      if (success) {
        // The model is handed to the eye view only after both loads succeeded, so the view never
        // receives half-loaded data.
        mEyeView.setModel(mCurrentModel);
      }
      // don't do anything here to signal if not successully loaded. the caller will deal with that accordingly
    }

    return success;
  }

  // attempt to load saved progress, falling back to the default model
  // example: upon initialization, return from taking a new photo with a "bad" photo selected, return from
  // EyeDesignStudio
  void tryLoadingProgress() {
    // When no progress is pending, or loading it fails, the default model is started, so the
    // screen always ends up with a photo.
    if (mLoadProgress) {
      if (loadProgress()) {
        Log.d(TAG, "Successfully loaded progress");
      } else {
        Log.e(TAG, "Failed to load progress");
        // mLoadProgress is already false here, so later calls go straight to the default model.
        mNewPhotoManager.startDefaultModel();
      }
    } else {
      mNewPhotoManager.startDefaultModel();
    }
  }

  /* setup functions */
  void setupAdjustView() {
    // The adjust view reports brightness, contrast, new-photo and completion events back through
    // the delegate methods below.
    mAdjustView = (AdjustView)findViewById(R.id.adjust_view);
    mAdjustView.setDelegate(this);
    // Uses the same zoom range as the eye view and face detector, so the photo keeps a matching
    // scale across the three views.
    mAdjustView.setZoomRange(LayoutSizes.minZoom, LayoutSizes.maxZoom);
  }

  void setupAdmob() {
    // When premium, nothing here runs, so the ad containers and ad objects stay null and later
    // code checks for that.
    if (!isPremium()) {
      AdmobUtils.disableTesting = false;

      mAdmobContainerMain = (FrameLayout)findViewById(R.id.container_ad_main);
      mAdmobContainerFinalize = (FrameLayout)findViewById(R.id.container_ad_finalize);

      // setup banner ads
      mAdmobBannerMain = AdmobUtils.createBannerAd(this, R.id.container_ad_main, AppKeys.getShared().admobBannerIds[0]);
      // The main and finalize banners take the first and second configured banner ids, so the id
      // array needs at least two entries.
      mAdmobBannerFinalize = AdmobUtils.createBannerAd(this, R.id.container_ad_finalize, AppKeys.getShared().admobBannerIds[1]);

      // setup interstitial ad
      mAdmobInterstitial = AdmobUtils.setupInterstitial(this);

      // amazon ads
      CustomAmazonAds.enableLog = false;
      CustomAmazonAds.enableTest = false;
    }
  }

  void setupChartBoost() {
    mChartBoostLocations = new ArrayList<String>();
    // This label is index 0, which the finalize button reads as its fallback when no interstitial
    // is shown.
    mChartBoostLocations.add("Finalize Clicked");

    // The list is filled even when premium, since its only reader is the finalize button, which is
    // itself gated on isPremium.
    if (!isPremium()) {
      ChartBoostUtils.setupAd(this);
      for (String location : mChartBoostLocations) {
        ChartBoostUtils.registerLocation(location);
      }
    }
  }

  /**
   * The studio gets both the activity and this delegate, and is registered for signals so
   * lifecycle events reach it.
   */
  void setupEyeDesignStudio() {
    mEyeDesignStudio = (EyeDesignStudio)findViewById(R.id.eye_design_studio);
    mEyeDesignStudio.setActivity(this);
    mEyeDesignStudio.setDelegate(this);
    // Registering with the signal hub lets the studio receive the activity's forwarded events,
    // such as photo results.
    getSignals().registerAll(mEyeDesignStudio);
  }

  /**
   * Builds the eye picker from a bundled asset list: each entry becomes one category, the first
   * entry becomes the create button that opens the design studio, and custom eyes are appended
   * last.
   */
  void setupEyeScrollView() {
    mEyeScrollView = (EyeScrollView)findViewById(R.id.eye_scroll_view);
    // The picker height is fixed from LayoutSizes, which init computed before any setup ran.
    mEyeScrollView.getLayoutParams().height = LayoutSizes.eyeMenuHeight;
    mEyeScrollView.setDelegate(this);

    // get info from plist file
    final String plistPath = "EyeStyles/Products.plist";
    InputStream stream;
    // A missing asset or a parse failure throws, which stops init, so the bundled file is required
    // for the screen to start.
    try {
      stream = AppKeys.getAssetManager().open(plistPath);
    } catch (IOException e) {
      throw new RuntimeException("could not open: " + plistPath);
    }
    // The stream is parsed before being closed, and simplifyRecursive turns the node tree into
    // nested lists.
    final Node node = PListParser.parse(stream);
    if (node == null) {
      throw new RuntimeException("Failed to parse info from: " + plistPath);
    }
    IOUtils.closeQuietly(stream);
    // Each element is expected to be a list: title at 0, a premium flag at 1, an overlay flag at
    // 2, and image entries from index 4 onward.
    final ArrayList<Object> allOptions = PListParser.simplifyRecursive(node);

    // loop through all eye colors and apply to eye view
    final int numOptions = allOptions.size();
    // The loop index matters: entry 0 is treated as the create button, regardless of its flags.
    for (int i = 0; i < numOptions; ++i) {
      // The unchecked casts assume the list shape described above; any other shape throws a
      // ClassCastException or NumberFormatException during init.
      final ArrayList<Object> option = (ArrayList<Object>) allOptions.get(i);

      // title (first item)
      final String title = option.get(0).toString();

      // isPremiumOnly
      final boolean isPremium = Integer.parseInt(option.get(1).toString()) == 1;
      // An entry is locked only when it is marked premium-only and the app is not premium; locked
      // entries route clicks to onLockedEyeColorSelected.
      final boolean isLocked = isPremium && !isPremium();

      // hasOverlay
      final boolean addOverlay = Integer.parseInt(option.get(2).toString()) == 1;

      // from here on out, all options are image file names. if there are more than 4 items, then extract the images from
      // the options

      // check if there are image file names
      final int numEyes = option.size() - 4;
      // Filenames are turned into asset URIs under the style folder, the same scheme the menu
      // buttons use for their icons.
      final String prefix = "asset://" + "EyeStyles/";

      // fill in filenames
      if (numEyes > 0) {
        // For an entry of seven items, numEyes is 3 and items 4, 5 and 6 each supply one filename
        // from their own first element; entries of four or fewer items are skipped entirely.
        final String[] imageFilenames = new String[numEyes];
        for (int j = 0; j < numEyes; ++j) {
          // Each image item is itself a list, and only its first element is used as the filename.
          imageFilenames[j] = prefix + ((ArrayList<Object>) option.get(j + 4)).get(0).toString();
        }

        // check special case for first index
        if (i == 0) {
          // create
          mEyeScrollView.addOption(title, imageFilenames[0], false, false, false, new EyeImageButton.OnClickListener() {
            // The create entry is never locked and has no image list, so tapping it only opens the
            // studio.
            @Override
            public void onClick(EyeImageButton caller, View viewClicked, boolean locked) {
              mEyeDesignStudio.show();

              // flurry
              FlurryTracking.eyeColorSelected("category", "create");
            }
          }, null, null, null);
        } else {
          // regular categories
          mEyeScrollView.addOption(title, imageFilenames[0], isLocked, false, addOverlay, null, null, null, imageFilenames);
        }
      }
    }

    // load custom contacts last
    mEyeScrollView.loadCustomContacts();
  }

  /**
   * Holds the eye views moved out of the eye view when entering FINALIZE, at the same height as
   * the picker it replaces.
   */
  void setupEyeSelectedContainer() {
    mEyeSelectedContainer = (LinearLayout)findViewById(R.id.container_selected_eyes);
    // Matches the picker's height, since this container occupies the picker's spot in FINALIZE.
    mEyeSelectedContainer.getLayoutParams().height = LayoutSizes.eyeMenuHeight;

    // consume any touches
    mEyeSelectedContainer.setOnTouchListener(new View.OnTouchListener() {
      // Returning true consumes every touch so taps on the strip do not fall through to the views
      // behind it.
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every event on the strip as handled.
        return true;
      }
    });
  }

  /**
   * The eye view reports changes through onChangesDetected, which turns compare off.
   */
  void setupEyeView() {
    mEyeView = (EyeView)findViewById(R.id.eye_view);
    mEyeView.setDelegate(this);

    // adjust layout params
    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mEyeView.getLayoutParams();
    // The bottom margin equals the menu height, so the photo area ends where the bottom menu
    // begins.
    params.setMargins(0, 0, 0, LayoutSizes.mainMenuHeight);

    mEyeView.setZoomRange(LayoutSizes.minZoom, LayoutSizes.maxZoom);
  }

  /**
   * The detector reports start and finish through the delegate, driving the loading overlay and
   * then the adjust view.
   */
  void setupFaceDetectView() {
    mFaceDetectView = (FaceDetectView)findViewById(R.id.face_detect_view);
    mFaceDetectView.setDelegate(this);
    mFaceDetectView.setZoomRange(LayoutSizes.minZoom, LayoutSizes.maxZoom);
  }

  /**
   * The buttons are added as back, save, share, compare, and other methods depend on that order:
   * child 1 is save and child 3 is compare.
   */
  void setupFinalizeMenu() {
    // get linear layout container
    mFinalizeMenuContainer = (LinearLayout)findViewById(R.id.container_finalize_menu);
    // Same height and padding as the main menu, so the two menus swap in place.
    mFinalizeMenuContainer.getLayoutParams().height = LayoutSizes.mainMenuHeight;
    mFinalizeMenuContainer.setPadding(LayoutSizes.mainMenuPadding, 0, LayoutSizes.mainMenuPadding, 0);

    // back button
    LabelledImageButton back = getMenuButton("asset://Layout/buttonBackBlack.png", getString(R.string.menu_back), LayoutSizes.mainMenuPadding,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            goToState(State.MAIN);

            // flurry
            FlurryTracking.finalizeMenuSelected("Back");
          }
        });

    // save button
    LabelledImageButton save = getMenuButton("asset://Layout/buttonSave.png", getString(R.string.menu_save), LayoutSizes.mainMenuPadding,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The selected flag makes save a one-shot per finalize pass; goToState(MAIN) clears
            // it.
            if (!v.isSelected()) {
              mImageSharer.save();
              // Marking the button selected right after saving blocks a second save until the
              // state is reset.
              v.setSelected(true);

              // flurry
              FlurryTracking.finalizeMenuSelected("Save");
            }
          }
        });

    // share
    LabelledImageButton share = getMenuButton("asset://Layout/buttonShare.png", getString(R.string.menu_share), LayoutSizes.mainMenuPadding,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Opens the share dialog, whose choices are built per store.
            askShare();

            // flurry
            FlurryTracking.finalizeMenuSelected("Share");
          }
        });

    // compare
    LabelledImageButton compare = getMenuButton("asset://Layout/buttonCompare.png", getString(R.string.menu_compare),
        LayoutSizes.mainMenuPadding, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Toggles the before/after view and keeps both menus' compare buttons in sync.
            toggleCompare();

            // flurry
            FlurryTracking.finalizeMenuSelected("Compare");
          }
        });

    // and add all buttons in the container
    mFinalizeMenuContainer.addView(back);
    // Order here defines the child indexes used by goToState, disableCompare and toggleCompare.
    mFinalizeMenuContainer.addView(save);
    mFinalizeMenuContainer.addView(share);
    mFinalizeMenuContainer.addView(compare);
  }

  /**
   * The loading layout is shown during face detection and, while loading, swallows back presses.
   */
  void setupLoadingView() {
    mLoadingView = (LoadingLayout)findViewById(R.id.loading_layout);
  }

  /**
   * The buttons are added as new photo, adjust, mode, finalize, clear, compare, so compare is
   * child 5, which disableCompare and toggleCompare rely on.
   */
  void setupMainMenu() {
    // get linear layout container
    mMainMenuContainer = (LinearLayout)findViewById(R.id.container_main_menu);
    // Height and padding come from LayoutSizes and match the finalize menu, so the two menus swap
    // in place.
    mMainMenuContainer.getLayoutParams().height = LayoutSizes.mainMenuHeight;
    mMainMenuContainer.setPadding(LayoutSizes.mainMenuPadding, 0, LayoutSizes.mainMenuPadding, 0);

    // new photo button
    LabelledImageButton newPhoto = getMenuButton("asset://Layout/buttonNewPhoto.png", getString(R.string.menu_new_photo),
        LayoutSizes.mainMenuPadding, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The photo manager asks for a source, and its result comes back through
            // onBitmapSelected or onBadPhotoSelected.
            mNewPhotoManager.askNewPhotoOption();

            // flurry
            FlurryTracking.mainMenuSelected("New Photo");
          }
        });
    ((LinearLayout.LayoutParams)newPhoto.getLayoutParams()).weight = 1.25f;

    // adjust button
    LabelledImageButton adjust = getMenuButton("asset://Layout/buttonAdjust.png", getString(R.string.menu_adjust),
          LayoutSizes.mainMenuPadding, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Compare is turned off first so the adjust view works on the edited image, not the
            // before image.
            disableCompare();
            showAdjustView();

            // flurry
            FlurryTracking.mainMenuSelected("Adjust");
          }
        });

    // mode button
    LabelledImageButton mode = getMenuButton("asset://Layout/buttonMode.png", getString(R.string.menu_mode), LayoutSizes.mainMenuPadding,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Opens the mode dialog, whose choice sets which eyes are edited.
            askMode();

            // flurry
            FlurryTracking.mainMenuSelected("Mode");
          }
        });

    // finalize button
    LabelledImageButton finalize = getMenuButton("asset://Layout/buttonConfirmBlack.png", getString(R.string.menu_finalize),
        LayoutSizes.mainMenuPadding, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The state switch comes first because goToState(FINALIZE) shows the container the
            // eyes are added to next.
            goToState(State.FINALIZE);

            // move eyes from eye view to eye selected container
            final View[] views = mEyeView.getSelectedEyes();
            // The views are moved into the strip, and goToState(MAIN) later removes them with
            // removeAllViews.
            for (int i = 0; i < views.length; ++i) {
              mEyeSelectedContainer.addView(views[i]);
            }

            if (!isPremium()) {
              if (mAdmobInterstitial != null) {
                if (!mAdmobInterstitial.showInterstitial()) {
                  // The other ad network is tried only when the interstitial reports it did not
                  // show, so at most one full-screen ad appears per finalize.
                  ChartBoostUtils.showAd(mChartBoostLocations.get(0));
                }
              }
            }

            // flurry
            FlurryTracking.mainMenuSelected("Finalize");
          }
        });

    // clear button
    LabelledImageButton clear = getMenuButton("asset://Layout/buttonClear.png",
            getString(R.string.menu_clear), LayoutSizes.mainMenuPadding, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Clears the edited eyes; the eye view then reports the change, which turns compare
            // off.
            mEyeView.clear();

            // flurry
            FlurryTracking.mainMenuSelected("Clear");
          }
        });

    // compare button
    LabelledImageButton compare = getMenuButton("asset://Layout/buttonCompare.png",
            getString(R.string.menu_compare), LayoutSizes.mainMenuPadding, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Toggles the before/after view and keeps both menus' compare buttons in sync.
            toggleCompare();

            // flurry
            FlurryTracking.mainMenuSelected("Compare");
          }
        });

    // and add all buttons in container
    mMainMenuContainer.addView(newPhoto);
    // Order here defines the child indexes used by disableCompare and toggleCompare.
    mMainMenuContainer.addView(adjust);
    mMainMenuContainer.addView(mode);
    mMainMenuContainer.addView(finalize);
    mMainMenuContainer.addView(clear);
    mMainMenuContainer.addView(compare);
  }

  /**
   * Creates the side drawer; once mModiPageDrawer is non-null, the menu key and back button route
   * to it.
   */
  void setupModiPage() {
    ModiPageConfig config = new ModiPageConfig();
    config.appName = getAppName();
    config.delegate = this;
    config.highlightColor = getResources().getColor(R.color.background_blue_faint);

    // premium
    if (!isPremium()) {
      // The paid package name is set only for the free build's drawer, so the drawer can point to
      // the upgrade.
      config.premiumPackageName = "com.selverel.eyecolor.pro";
    }

    // The drawer exists only after this call, which is why onKeyDown and onKeyUp check it for
    // null.
    mModiPageDrawer = SmartDrawerLayout.basicSetup(this, config);
  }

  /* setup functions after */
  void setupNewPhotoManager() {
    // The manager is registered for signals so forwarded activity results reach it, and it reports
    // back through onBitmapSelected and onBadPhotoSelected.
    mNewPhotoManager = new NewPhotoManager(this, this);
    // Registering lets the manager receive forwarded activity events, such as the photo pick
    // result.
    getSignals().registerAll(mNewPhotoManager);
  }

  /**
   * When premium the button is hidden; otherwise it is sized like an eye thumbnail and opens the
   * premium popup.
   */
  void setupPremiumButton() {
    // premium button
    ImageButton button = (ImageButton)findViewById(R.id.btn_premium);
    if (isPremium()) {
      button.setVisibility(View.GONE);
    } else {
      // change size
      button.getLayoutParams().height = LayoutSizes.eyeThumbSize;
      // Sized like an eye thumbnail so it lines up with the picker.
      button.getLayoutParams().width = LayoutSizes.eyeThumbSize;

      // set image
      ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable("asset://Layout/whitestar.png");
      // Caps the decoded icon size using the same limit as the menu icons.
      dr.maxPixelCount = MemoryManager.getPixelCountForMediumIcon();
      // With press state on, the press paint below tints the icon while the button is held.
      dr.setHasState(true);
      // SRC_ATOP tints only the icon's opaque pixels gray, leaving transparent areas untouched.
      dr.getPressPaint().setColorFilter(
          new PorterDuffColorFilter(getResources().getColor(R.color.highlight_gray), PorterDuff.Mode.SRC_ATOP));
      button.setImageDrawable(dr);

      // button click
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showPremiumPopup();
        }
      });
    }
  }

  /**
   * When premium, the popup is removed from the layout and set to null, and showPremiumPopup and
   * onBackPressed check for that null.
   */
  void setupPremiumPopup() {
    mPremiumPopup = (PremiumPopup)findViewById(R.id.premium_popup);
    if (isPremium()) {
      // remove premium popup from memory completely
      RelativeLayout root = (RelativeLayout)findViewById(R.id.root_layout);
      // Removing the view from the root layout and dropping the reference frees it when premium.
      root.removeView(mPremiumPopup);
      mPremiumPopup = null;
    } else {
      // setup pop up details
      mPremiumPopup.setPremiumPackageName("com.selverel.eyecolor.pro");
    }
  }

  /* show views */
  void showAdjustView() {
    mAdjustView.show(mCurrentModel);
  }

  public void showPremiumPopup() {
    // The null check makes this a no-op when premium, since setupPremiumPopup dropped the popup.
    if (mPremiumPopup != null) {
      mPremiumPopup.show();
    }
  }

  /**
   * The eye view's current flag is the single source of truth; both compare buttons are set to
   * match it.
   */
  void toggleCompare() {
    // The new value is the inverse of what the eye view currently shows.
    final boolean isSelected = !mEyeView.isShowingBefore();
    mEyeView.setShowBefore(isSelected);
    // Children 5 and 3 are the compare buttons of the main and finalize menus.
    mMainMenuContainer.getChildAt(5).setSelected(isSelected);
    mFinalizeMenuContainer.getChildAt(3).setSelected(isSelected);
  }

  /* extra stuff*/
  // called once the activity is ready; override if extra steps are needed
  public void onActivityReady() {
  }

  /**
   * Resumes the FacebookHelper session along with the activity.
   */
  @Override
  protected void onResume() {
    super.onResume();

    // facebook resume
    FacebookHelper.onResume(this);
  }

  /**
   * Pauses the FacebookHelper session along with the activity.
   */
  @Override
  protected void onPause() {
    super.onPause();

    // facebook pause
    FacebookHelper.onPause(this);
  }

  /**
   * Before init, the result is only cached for init to replay; after it, the FacebookHelper gets
   * the first chance to handle it, and any other result goes to super.onActivityResult.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult Called! request code: " + requestCode);

    // A result that arrives before the views exist cannot be acted on, so only its arguments are
    // stored.
    if (!mActivityReady) {
      // if *somehow* the interaction/activity result functions are enabled, but result event is called before this
      // activity is officially ready, then will save the result for later - much later
      mActivityResultBackup = new ActivityResultBackup();
      // Each early result overwrites the previous backup, so only the latest one is replayed.
      mActivityResultBackup.requestCode = requestCode;
      mActivityResultBackup.resultCode = resultCode;
      mActivityResultBackup.data = data;
    } else {
      // facebook active session
      if (FacebookHelper.onActivityResult(this, requestCode, resultCode, data)) {
        Log.d(TAG, "onActivityResult handled by FacebookHelper");
      } else {
        // always must pass to super
        super.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  /**
   * Back presses go to the first handler that claims them, from the most transient overlay down to
   * the base screen; only when none claims it is the exit dialog shown.
   */
  @Override
  public void onBackPressed() {
    // Ignored until init finishes, since the handlers below dereference views built there.
    if (!mActivityReady)
      return;
    // If the ad consumed the press, nothing else runs.
    if (ChartBoostUtils.tryOnBackPressed()) {
      // implicitly, chart boost ad handles it. exit early and don't propagate this signal
    } else if (mModiPageDrawer.isDrawerOpen()) {
      mModiPageDrawer.closeDrawer();
    } else {
      // Assumed handled, and set to false only when the chain below runs to its end.
      boolean backPressHandled = true;

      // Each condition is checked in order and the first true one ends the chain, so a visible
      // popup wins over the studio, and FINALIZE is left before the adjust view or picker.
      if (mPremiumPopup != null && mPremiumPopup.onBackPressed()) {
        // handled
      } else if (mFaceDetectView.cancel()) {
        // custom face detector
      } else if (mEyeDesignStudio.onBackPressed()) {
        // handled
      } else if (mLoadingView.isLoading()) {
        // handled
      } else if (mCurState == State.FINALIZE) {
        // In FINALIZE, back returns to editing rather than exiting.
        goToState(State.MAIN);
      } else if (mAdjustView.isShown()) {
        hideAdjustView();
      } else if (mEyeScrollView.onBackPressed()) {
        // handled
      } else {
        // Reached only when no overlay, state or view claimed the press.
        backPressHandled = false;
      }

      // The exit dialog is shown only on the base screen with nothing open.
      if (!backPressHandled) {
        DialogUtils.askExit(this);
      }
    }
  }

  /**
   * Writes the photo pick state and a successful progress save with its timestamp, which onCreate
   * reads after the activity is recreated; nothing is saved before init finishes.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // for now let's not bother storing cached data if not active and available yet
    if (!mActivityReady)
      return;

    // getting photo
    if (mNewPhotoManager.isGettingPhoto()) {
      // Only one source is recorded, and the photo manager takes precedence when both report a
      // pick in progress; with neither, the key is absent and onCreate falls back to none.
      outState.putInt(INSTANCE_STATE_GETTING_PHOTO, GETTING_PHOTO_NEW);
    } else if (mEyeDesignStudio.isGettingPhoto()) {
      outState.putInt(INSTANCE_STATE_GETTING_PHOTO, GETTING_PHOTO_STUDIO);
    }

    // saved progress
    boolean saved = saveProgress();
    // The flag and timestamp are written only on success, so a failed save never makes onCreate
    // try to reload.
    if (saved) {
      outState.putBoolean(INSTANCE_STATE_PROGRESS_SAVED, saved);
      // This timestamp is what onCreate compares against the one-day limit.
      outState.putLong(INSTANCE_STATE_PROGRESS_TIMESTAMP, System.currentTimeMillis());
    }
    Log.d(TAG, "User progress saved? " + saved);
  }

  /* delegates/signal calls */
  @Override
  public void onBadPhotoSelected(NewPhotoManager caller) {
    // Acts only when no photo is shown yet, so a rejected pick on the first run still ends with
    // saved progress or the default model; otherwise the current photo stays.
    if (mCurrentModel == null || mCurrentModel.getOriginalBitmap() == null) {
      // if loading bad photo first time, simply try loading progress again
      tryLoadingProgress();
    }
  }

  @Override
  public void onBitmapSelected(NewPhotoManager caller, Bitmap bmp, boolean isModel, String bmpFilePath) {
    // A null bitmap throws with the file path in the message, since the rest of the flow needs its
    // size and pixels.
    if (bmp == null) {
      throw new NullPointerException("Bitmap cannot be null. " + bmpFilePath);
    }
    MemoryManager.printBitmapInfo(bmp, "NEW");

    // reset data for new photo
    resetForNewPhoto();

    // make new model data
    mCurrentModel = new ModelData();
    mCurrentModel.setBitmap(bmp);
    mCurrentModel.setBitmapPath(bmpFilePath);
    // Copies the new bitmap into the progress folder so saveProgress can later restore this photo.
    mCurrentModel.saveBitmapForProgress(getProgressDirectory());

    // make sure eye view has model ready
    mEyeView.setModel(mCurrentModel);

    // differ load model or face detection
    if (isModel) {
      // A stored model's data is loaded directly, skipping face detection, adjustment and the save
      // prompt.
      NewPhotoManager.loadModelData(bmpFilePath, mCurrentModel);
    } else {
      // The actual pixel size is recorded before detection, and detection leads on to
      // onFaceDetectionStarted and onFacePointsDetected.
      mCurrentModel.setActualBitmapSize(bmp.getWidth(), bmp.getHeight());
      mFaceDetectView.detect(bmp, mCurrentModel);
    }
  }

  @Override
  public void onFaceDetectionStarted(FaceDetectView caller) {
    // The full-screen loading layout also swallows back presses until detection finishes.
    mLoadingView.showFull(R.string.loading_detect);
  }

  @Override
  public void onFacePointsDetected(FaceDetectView caller) {
    // Hides the loading screen, then opens the save prompt and adjust view together; the prompt's
    // answer is read later in onAdjustmentComplete.
    mLoadingView.hideFull();

    // immediately ask
    askSaveNewModel();
    // The adjust view starts on the detected model so the user can correct the points.
    showAdjustView();
  }

  @Override
  public void onAdjustmentComplete(AdjustView caller) {
    // The save flag comes from askSaveNewModel's dialog; when false, only the redraw below
    // happens.
    if (mCurrentModel.getSaveData()) {
      String dataName = mCurrentModel.getDataName();
      // A null data name means the photo was never stored, so both photo and data are written and
      // the returned name is kept; later completions rewrite only the data under that name.
      if (dataName == null) {
        // first time
        dataName = NewPhotoManager.saveUserPhoto(mCurrentModel.getOriginalBitmap(), mCurrentModel);
        // Keeping the returned name makes later adjustments update this entry instead of adding a
        // new photo.
        mCurrentModel.setDataName(dataName);
      } else {
        // resave
        NewPhotoManager.saveModelDataOnly(dataName, mCurrentModel);
      }
    }

    // regardless of saved status, redraw the current frame in eye view
    mEyeView.redraw();
  }

  @Override
  public void onBrightnessChanged(AdjustView caller, float value) {
    // Brightness is applied to the model; the eye view shows the result when it redraws after
    // adjustment completes.
    mCurrentModel.adjustBrightness(value);
  }

  @Override
  public void onContrastChanged(AdjustView caller, float value) {
    mCurrentModel.adjustContrast(value);
  }

  @Override
  public void onNewPhotoSelected(AdjustView caller) {
    // Lets the adjust view start a new photo pick, which may replace the current model.
    mNewPhotoManager.askNewPhotoOption();
  }

  @Override
  public void onCustomEyeColorDeleted(EyeScrollView caller, String bmpPath) {
    // The custom eye's image is removed from the eye view when the picker deletes it.
    mEyeView.removeEyeBitmap(bmpPath);
  }

  @Override
  public void onEyeColorSelected(EyeScrollView caller, String assetPath, boolean addOverlay) {
    // The picked image, with its overlay flag, is applied to the eye view.
    mEyeView.setEyeBitmap(assetPath, addOverlay);
  }

  @Override
  public void onLockedEyeColorSelected(EyeScrollView caller) {
    // Locked eyes open the upgrade popup instead of applying the image.
    showPremiumPopup();
  }

  @Override
  public void onEyeThumbCreated(EyeDesignStudio caller, Bitmap thumb) {
    // The thumbnail is saved first and then recycled, so it must not be used after this call.
    mEyeScrollView.saveCustomContacts(thumb);
    // Recycling right after saving frees the thumbnail's pixels.
    thumb.recycle();

    // reload thumbs
    mEyeScrollView.loadCustomContacts();
  }

  @Override
  public void onChangesDetected(EyeView caller) {
    // Any edit makes the before image out of date, so compare is turned off.
    disableCompare();
  }

  @Override
  public void onRateSelected(ModiPage caller) {
    // Choosing to rate stops further rating reminders.
    mAppRater.disableReminder();
  }

  @Override
  public Bitmap getShareBitmap(ImageSharer caller) {
    // The share and save actions both use the final rendered image from the eye view.
    return mEyeView.getFinalBitmap();
  }

  @Override
  public ArrayList<Bitmap> getShareBitmaps(ImageSharer caller) {
    Log.e(TAG, "Multiple attachment should not be enabled");
    // Returns null, since only single-image sharing is set up.
    return null;
  }
}
