// Stand-in for the Amazon ads settings.
package com.selverel.libs.ads;

public class CustomAmazonAds {
  public static boolean enableLog;
  public static boolean enableTest;
}
