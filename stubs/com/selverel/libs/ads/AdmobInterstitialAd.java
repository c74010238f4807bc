// Stand-in for the AdMob interstitial: it never shows.
package com.selverel.libs.ads;

public class AdmobInterstitialAd {
  public boolean showInterstitial() {
    return false;
  }
}
