/*
 * Every load first clears and hides the layout, so a deferred or empty load never leaves an older
 * banner on screen.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.view.View;
import android.widget.LinearLayout;

import com.quavitix.android.apps.mountainbikewallpaper.ads.AdPlacement;

import adservice.AdService;

/**
 * Puts the ad service's banner for a screen into its ad layout, which stays empty and hidden when
 * there is no ad. A load before the service is ready starts it, and the screen's onDelayedAdLoad()
 * loads again once it is.
 */
public final class AdLoader {
  private AdLoader() { }

  public static void loadAd(AndromoActivity activity, LinearLayout layout) {
    loadAd(activity, layout, null);
  }

  public static void loadAd(AndromoActivity activity, LinearLayout layout, AdPlacement placement) {
    layout.removeAllViews();
    layout.setVisibility(View.GONE);
    if (!AdService.isStarted(activity)) {
      // Nothing is shown on this pass; the method reference re-enters through the screen's
      // onDelayedAdLoad, which has to call loadAd again.
      AdService.start(activity, activity::onDelayedAdLoad);
      return;
    }
    // A null placement reaches the service as a null name, and CONTENT goes as "CONTENT".
    View banner = AdService.requestBanner(activity, placement == null ? null : placement.name());
    if (banner != null) {
      layout.addView(banner);
      layout.setVisibility(View.VISIBLE);
    }
  }
}
