/*
 * Wraps Flurry.logEvent with one static method per analytics event, each sending a fixed event
 * name and a single string parameter.
 */
package com.selverel.eyecolor.utils;

import com.selverel.libs.flurry.Flurry;

/** The app's analytics events. */
public class FlurryTracking {
  public static void eyeModeSelected(String mode) {
    Flurry.logEvent("Eye Mode Selected", mode);
  }

  public static void shareOptionSelected(String option) {
    Flurry.logEvent("Share Option Selected", option);
  }

  public static void mainMenuSelected(String item) {
    Flurry.logEvent("Main Menu Selected", item);
  }

  public static void finalizeMenuSelected(String item) {
    Flurry.logEvent("Finalize Menu Selected", item);
  }

  public static void eyeColorSelected(String category, String name) {
    // The two values are joined with a space, so "Brown" and "Hazel" are sent as "Brown Hazel".
    Flurry.logEvent("Eye Color Selected", category + " " + name);
  }
}
