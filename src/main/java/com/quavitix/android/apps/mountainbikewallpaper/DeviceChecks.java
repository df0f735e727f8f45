/*
 * Asks the system WallpaperManager through the running Application; either unsupported wallpapers
 * or a disallowed set is enough to return true.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.app.WallpaperManager;

/** What this device allows. */
public final class DeviceChecks {
  private DeviceChecks() { }

  /** True where the running app can't set a wallpaper on this device. */
  public static boolean isWallpaperDisabled() {
    WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
    return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
  }
}
