/*
 * Static answers for the set-wallpaper flow. As coded, the chooser is always preferred, and the
 * fallback is the system ACTION_SET_WALLPAPER intent.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * How a wallpaper is set: through the "Set as" chooser, and where no app takes it, through the
 * device's own wallpaper picker when it has one.
 */
public final class WallpaperSupport {
  private WallpaperSupport() { }

  public static boolean isChooserPreferred() {
    return true;
  }

  public static boolean usesChooser() {
    return isChooserPreferred();
  }

  public static boolean hasFallback() {
    // resolveActivity returns null when no installed app handles the intent, which makes this
    // false; it uses the running Application's package manager.
    return fallback().resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
  }

  public static void showFallback(Activity activity) {
    activity.startActivity(fallback());
  }

  private static Intent fallback() {
    return new Intent(Intent.ACTION_SET_WALLPAPER);
  }
}
