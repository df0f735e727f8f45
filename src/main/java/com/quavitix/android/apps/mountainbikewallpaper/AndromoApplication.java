/*
 * instance stays null until onCreate runs, and DeviceChecks and WallpaperSupport read it, so
 * neither may be called before then.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.app.Application;

/** The app's Application; getInstance() is the one running. */
public class AndromoApplication extends Application {
  private static AndromoApplication instance;

  public static AndromoApplication getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }
}
