// Replacement for the maker's sharer: saves the picture (once until resetSaves()), emails or shares it.
package com.selverel.libs.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.facebook.FacebookHelper;

import java.io.File;
import java.util.ArrayList;

public class ImageSharer {
  public interface Delegate {
    Bitmap getShareBitmap(ImageSharer caller);

    ArrayList<Bitmap> getShareBitmaps(ImageSharer caller);
  }

  final String mName;
  final Activity mActivity;
  final Delegate mDelegate;
  File mSavedFile;

  public ImageSharer(String name, Activity activity, Delegate delegate) {
    mName = name;
    mActivity = activity;
    mDelegate = delegate;
  }

  // writes the picture file once until resetSaves(); returns it, null on failure
  public File save() {
    if (mSavedFile == null) {
      File file = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
          mName.replace(' ', '_') + "_" + System.currentTimeMillis() + ".png");
      if (ReloadableBitmapDrawable.saveBitmap(mDelegate.getShareBitmap(this), file)) {
        mSavedFile = file;
      }
    }
    return mSavedFile;
  }

  public void resetSaves() {
    mSavedFile = null;
  }

  public void email(String subject, String htmlBody) {
    mActivity.startActivity(imageIntent().putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody)));
  }

  public void share() {
    mActivity.startActivity(Intent.createChooser(imageIntent(), mName));
  }

  public void facebook() {
    FacebookHelper.postPhoto(mActivity, mDelegate.getShareBitmap(this));
  }

  Intent imageIntent() {
    return new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(save()));
  }
}
