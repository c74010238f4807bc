// Replacement for the maker's app keys: store, banner ids and store pages.
package com.selverel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;

import com.selverel.libs.nativelink.JNIHelper;

public class AppKeys {
  public enum AppStore {
    Google, Amazon, Samsung
  }

  static final AppKeys sShared = new AppKeys();

  public AppStore appStore = AppStore.Google;
  public String[] admobBannerIds = {"banner-main", "banner-finalize"};

  public static AppKeys getShared() {
    return sShared;
  }

  public static String getDetailsWebsite(String packageName) {
    return "https://play.google.com/store/apps/details?id=" + packageName;
  }

  public static String getAppDetailsWebsite() {
    return getDetailsWebsite(JNIHelper.getActivity().getPackageName());
  }

  public static void openDetailsWebsite(Context context, String packageName) {
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getDetailsWebsite(packageName))));
  }

  public static AssetManager getAssetManager() {
    return JNIHelper.getActivity().getAssets();
  }
}
