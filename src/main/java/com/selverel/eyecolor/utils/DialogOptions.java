/*
 * Gives the share dialog's option labels as fixed English strings, one static method each.
 */
package com.selverel.eyecolor.utils;

/** Labels of the share dialog's options. */
public class DialogOptions {
  public static String facebook() {
    return "Facebook";
  }

  public static String email() {
    return "Email";
  }

  public static String other() {
    return "Other";
  }

  public static String cancel() {
    return "Cancel";
  }
}
