// Stand-in for the AdMob banner: no ad ever shows.
package com.selverel.libs.ads;

public class AdmobBannerAd {
  public void refreshAd() {
  }
}
