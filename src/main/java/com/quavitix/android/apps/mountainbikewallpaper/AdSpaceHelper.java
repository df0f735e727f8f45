/*
 * Looks up a per-screen integer by resource name, so a screen class Gallery82214 reads
 * Gallery82214_ad_space_id.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.app.Activity;
import android.content.res.Resources;

/** Resolves a screen's ad space id from the integer resource named after the screen. */
public final class AdSpaceHelper {
  private AdSpaceHelper() { }

  public static int getAdSpaceId(Activity activity) {
    Resources resources = activity.getResources();
    int resId = resources.getIdentifier(activity.getClass().getSimpleName() + "_ad_space_id",
        "integer", activity.getPackageName());
    // getIdentifier gives 0 when no such resource exists, and that becomes -1.
    return resId == 0 ? -1 : resources.getInteger(resId);
  }
}
