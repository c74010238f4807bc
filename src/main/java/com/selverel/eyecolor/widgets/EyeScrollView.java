/*
 * Shows the horizontal eye menu in one of two states: MAIN lists every entry in mEntries, and
 * STYLES shows a temporary row of buttons for one entry's style images. An entry's default click
 * reports a locked entry, picks a custom one directly, or opens its styles; a style button reports
 * its path with the entry's overlay flag. Custom eye colours are PNG files in a private directory;
 * their entries are tagged with their path so loadCustomContacts can drop and rebuild them. The
 * delegate must be set before any click.
 */
package com.selverel.eyecolor.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The eye menu: entries (MAIN) or one entry's styles; custom contacts are PNG files. */
public class EyeScrollView extends HorizontalScrollView {
  public interface Delegate {
    void onCustomEyeColorDeleted(EyeScrollView caller, String bmpPath);

    void onEyeColorSelected(EyeScrollView caller, String assetPath, boolean addOverlay);

    void onLockedEyeColorSelected(EyeScrollView caller);
  }

  public enum State {
    MAIN, STYLES
  }

  Delegate mDelegate;
  State mState = State.MAIN;
  // custom entries are tagged with their path
  final ArrayList<EyeImageButton> mEntries = new ArrayList<EyeImageButton>();
  final LinearLayout mContainer;

  public EyeScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContainer = new LinearLayout(context);
    addView(mContainer);
  }

  public void setDelegate(Delegate delegate) {
    mDelegate = delegate;
  }

  // without onClick, an entry opens its styles, or is chosen when custom
  public void addOption(String title, String thumbPath, boolean isLocked, final boolean isCustom, final boolean addOverlay,
      EyeImageButton.OnClickListener onClick, EyeImageButton.OnClickListener onLongClick, final String customPath,
      final String... imagePaths) {
    // A given onClick replaces the default behaviour entirely, including the handling of locked
    // entries.
    EyeImageButton button = new EyeImageButton(getContext(), title, thumbPath, isLocked,
        onClick != null ? onClick : new EyeImageButton.OnClickListener() {
          @Override
          public void onClick(EyeImageButton caller, View viewClicked, boolean locked) {
            if (locked) {
              mDelegate.onLockedEyeColorSelected(EyeScrollView.this);
            } else if (isCustom) {
              mDelegate.onEyeColorSelected(EyeScrollView.this, customPath, addOverlay);
            } else {
              showStyles(imagePaths, addOverlay);
            }
          }
        }, onLongClick);
    // loadCustomContacts treats a non-null tag as a custom entry, so only custom entries may carry
    // a path here.
    button.setTag(customPath);
    mEntries.add(button);
    // While styles are shown the new entry is only stored, and it appears when MAIN is shown
    // again.
    if (mState == State.MAIN) {
      mContainer.addView(button);
    }
  }

  /**
   * Whatever state is passed, the container is refilled with every stored entry in the order they
   * were added.
   */
  public void goToState(State state) {
    mState = state;
    mContainer.removeAllViews();
    for (EyeImageButton button : mEntries) {
      mContainer.addView(button);
    }
  }

  void showStyles(String[] imagePaths, final boolean addOverlay) {
    mState = State.STYLES;
    mContainer.removeAllViews();
    // Style buttons are not kept in mEntries, so goToState discards them.
    for (final String path : imagePaths) {
      mContainer.addView(new EyeImageButton(getContext(), "", path, false, new EyeImageButton.OnClickListener() {
        @Override
        public void onClick(EyeImageButton caller, View viewClicked, boolean locked) {
          mDelegate.onEyeColorSelected(EyeScrollView.this, path, addOverlay);
        }
      }, null));
    }
    // Each style list starts scrolled to its first item.
    scrollTo(0, 0);
  }

  // from the styles back to the entries
  public boolean onBackPressed() {
    // False lets the caller handle the back press itself.
    if (mState == State.MAIN) {
      return false;
    }
    goToState(State.MAIN);
    return true;
  }

  /* custom contacts */
  File getCustomDirectory() {
    File dir = new File(getContext().getFilesDir(), "custom_contacts");
    // Created on every call, so listing and saving work on first use.
    dir.mkdirs();
    return dir;
  }

  public void saveCustomContacts(Bitmap thumb) {
    // Each name carries the current time in milliseconds, so names sort in saving order as long as
    // the timestamps have the same number of digits.
    ReloadableBitmapDrawable.saveBitmap(thumb, new File(getCustomDirectory(), "contact_" + System.currentTimeMillis() + ".png"));
  }

  // rebuilds the custom entries from their files; a long click deletes one
  public void loadCustomContacts() {
    // Walks backwards so removing an item does not shift the ones still to be checked.
    for (int i = mEntries.size() - 1; i >= 0; --i) {
      if (mEntries.get(i).getTag() != null) {
        mEntries.remove(i);
      }
    }
    final File dir = getCustomDirectory();
    String[] names = dir.list();
    // Sorted because File.list gives no fixed order.
    Arrays.sort(names);
    for (String name : names) {
      final String path = new File(dir, name).getPath();
      // Custom entries are unlocked with no overlay; the default click selects the file's path,
      // and a long click asks to delete it.
      addOption("Custom", path, false, true, false, null, new EyeImageButton.OnClickListener() {
        @Override
        public void onClick(EyeImageButton caller, View viewClicked, boolean locked) {
          askDelete(path);
        }
      }, path);
    }
    // In STYLES the rebuilt entries are only stored and show when the menu goes back to MAIN.
    if (mState == State.MAIN) {
      goToState(State.MAIN);
    }
  }

  void askDelete(final String path) {
    new AlertDialog.Builder(getContext()).setMessage("Delete this eye colour?")
        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // The file is deleted before the rebuild so its entry disappears, and the delegate is
            // told only after the list is rebuilt.
            new File(path).delete();
            loadCustomContacts();
            mDelegate.onCustomEyeColorDeleted(EyeScrollView.this, path);
          }
        }).setNegativeButton("Cancel", null).show();
  }
}
