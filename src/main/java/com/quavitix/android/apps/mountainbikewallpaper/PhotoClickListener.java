/*
 * Single-method callback that hands the index of a tapped photo back to its screen.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

/** Told which photo of the grid was tapped. */
public interface PhotoClickListener {
  void onPhotoClick(int position);
}
