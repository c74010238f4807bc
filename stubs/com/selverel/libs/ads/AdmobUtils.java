// Stand-in for the AdMob helpers: the ads they make never show.
package com.selverel.libs.ads;

import android.app.Activity;

public class AdmobUtils {
  public static boolean disableTesting;

  public static AdmobBannerAd createBannerAd(Activity activity, int containerId, String adId) {
    return new AdmobBannerAd();
  }

  public static AdmobInterstitialAd setupInterstitial(Activity activity) {
    return new AdmobInterstitialAd();
  }
}
