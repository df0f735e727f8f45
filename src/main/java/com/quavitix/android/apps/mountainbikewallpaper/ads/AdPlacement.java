/*
 * AdLoader sends the constant's name() to the ad service, not the constant itself.
 */
package com.quavitix.android.apps.mountainbikewallpaper.ads;

/** Where on a screen an ad goes. */
public enum AdPlacement {
  CONTENT
}
