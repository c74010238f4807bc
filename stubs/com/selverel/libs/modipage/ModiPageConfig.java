// Replacement for the maker's info page settings.
package com.selverel.libs.modipage;

public class ModiPageConfig {
  public String appName;
  public ModiPage.Delegate delegate;
  public int highlightColor;
  // Upgrade shows only when set
  public String premiumPackageName;
}
