/*
 * Lets the user pick a photo from the camera, the gallery or the saved photos, loads it as a
 * bitmap and hands it to the delegate. The camera and gallery activities are started with their
 * own request codes, and onActivityResult matches those codes, clears mGettingPhoto and passes a
 * path to selectPhoto. Saved photos and the default model go straight to selectPhoto as models.
 * Each saved photo is a NAME.jpg with its data in NAME.txt under sPhotoDirectory. That static
 * directory is set by the constructor, so the static save helpers need a manager to be built
 * first.
 */
package com.selverel.eyecolor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.selverel.eyecolor.data.ModelData;
import com.selverel.eyecolor.utils.MemoryManager;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.signal.SignalActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** Gets a photo from the camera, the gallery or the saved photos (NAME.jpg beside NAME.txt). */
public class NewPhotoManager implements SignalActivity.ActivityResult {
  private static final String TAG = "NewPhotoManager";
  /**
   * Static and reset by every constructor; saveUserPhoto and saveModelDataOnly write here, so it
   * is null until a manager has been constructed.
   */
  static File sPhotoDirectory;

  public interface Delegate {
    void onBadPhotoSelected(NewPhotoManager caller);

    void onBitmapSelected(NewPhotoManager caller, Bitmap bmp, boolean isModel, String bmpFilePath);
  }

  final Activity mActivity;
  final Delegate mDelegate;
  /**
   * Compared with the incoming request code in onActivityResult to tell the camera's result from
   * the gallery's.
   */
  final int mCameraCode = RequestCodes.next();
  final int mGalleryCode = RequestCodes.next();
  // a fixed path, so that a re-created activity finds the camera's photo
  final File mCameraFile;
  /**
   * True from launching the camera or gallery until a result with one of this manager's codes
   * arrives, whatever the result code.
   */
  boolean mGettingPhoto;

  public NewPhotoManager(Activity activity, Delegate delegate) {
    mActivity = activity;
    mDelegate = delegate;
    mCameraFile = new File(activity.getExternalFilesDir(null), "camera.jpg");
    sPhotoDirectory = new File(activity.getFilesDir(), "saved_photos");
    sPhotoDirectory.mkdirs();
  }

  public void askNewPhotoOption() {
    final ArrayList<String> names = new ArrayList<String>();
    // Only .jpg files count, and their 4-character extension is cut off, so "photo_5.jpg" lists as
    // "photo_5"; the .txt data files are skipped.
    for (String file : sPhotoDirectory.list()) {
      if (file.endsWith(".jpg")) {
        names.add(file.substring(0, file.length() - 4));
      }
    }
    // "Saved Photos" is offered only when at least one .jpg exists, so Cancel's index moves
    // between 2 and 3; the branches below therefore match that item by its label.
    final String[] items = names.isEmpty() ? new String[] {"Camera", "Gallery", "Cancel"}
        : new String[] {"Camera", "Gallery", "Saved Photos", "Cancel"};
    new AlertDialog.Builder(mActivity).setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
          mGettingPhoto = true;
          mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
              .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile)), mCameraCode);
        } else if (which == 1) {
          mGettingPhoto = true;
          mActivity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), mGalleryCode);
        } else if (items[which].equals("Saved Photos")) {
          askSavedPhoto(names.toArray(new String[0]));
        }
      }
    }).show();
  }

  void askSavedPhoto(final String[] names) {
    new AlertDialog.Builder(mActivity).setItems(names, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Saved photos load as models, so the delegate can read their NAME.txt with loadModelData.
        selectPhoto(new File(sPhotoDirectory, names[which] + ".jpg").getPath(), true);
      }
    }).show();
  }

  public boolean isGettingPhoto() {
    return mGettingPhoto;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results with other codes are left alone, so other handlers can share the activity's results.
    if (requestCode == mCameraCode || requestCode == mGalleryCode) {
      mGettingPhoto = false;
      // A cancelled pick reports nothing to the delegate.
      if (resultCode == Activity.RESULT_OK) {
        // The camera writes to mCameraFile, given as EXTRA_OUTPUT, while the gallery returns a URI
        // that is passed as a string; a missing URI becomes a null path, which selectPhoto reports
        // as a bad photo.
        selectPhoto(requestCode == mCameraCode ? mCameraFile.getPath()
            : data == null || data.getData() == null ? null : data.getData().toString(), false);
      }
    }
  }

  void selectPhoto(String path, boolean isModel) {
    // A null path skips loading and counts as a failure; otherwise the load is capped at
    // MemoryManager's photo pixel budget.
    Bitmap bmp = path == null ? null : ReloadableBitmapDrawable.loadBitmap(path, MemoryManager.getPixelCountForPhoto());
    if (bmp == null) {
      Toast.makeText(mActivity, "Could not read that photo", Toast.LENGTH_SHORT).show();
      mDelegate.onBadPhotoSelected(this);
    } else {
      mDelegate.onBitmapSelected(this, bmp, isModel, path);
    }
  }

  public void startDefaultModel() {
    selectPhoto("asset://Models/default.jpg", true);
  }

  public static void loadModelData(String bmpFilePath, ModelData model) {
    // Swaps everything after the last dot for ".txt", so "/d/photo_1.jpg" becomes
    // "/d/photo_1.txt"; the path must contain a dot.
    final String dataPath = bmpFilePath.substring(0, bmpFilePath.lastIndexOf('.')) + ".txt";
    try (InputStream in = ReloadableBitmapDrawable.openStream(dataPath)) {
      model.readData(in);
    } catch (IOException e) {
      // A missing or unreadable file is only logged, and since readData sets no field before
      // Properties.load succeeds, the model is left as it was.
      Log.e(TAG, "could not read " + dataPath, e);
    }
  }

  // saves the photo and its data under a new name; returns the name
  public static String saveUserPhoto(Bitmap bmp, ModelData model) {
    // The name is the current time in milliseconds, and the same name is used for the .jpg and the
    // .txt.
    final String name = "photo_" + System.currentTimeMillis();
    ReloadableBitmapDrawable.saveBitmap(bmp, new File(sPhotoDirectory, name + ".jpg"));
    // Set before writing, so the .txt records the photo's name under "name".
    model.setDataName(name);
    saveModelDataOnly(name, model);
    return name;
  }

  public static void saveModelDataOnly(String dataName, ModelData model) {
    // Replaces NAME.txt and leaves the .jpg untouched.
    model.writeData(new File(sPhotoDirectory, dataName + ".txt"));
  }
}
