/*
 * Starts a screen from the given activity's context with the intent as it is, adding no flags or
 * extras.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's screens. */
public final class ActivityNavigator {
  private ActivityNavigator() { }

  public static void start(Activity activity, Intent intent) {
    activity.startActivity(intent);
  }
}
