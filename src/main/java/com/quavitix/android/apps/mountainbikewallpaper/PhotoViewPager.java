/*
 * A plain ViewPager subclass that adds one public field for the viewer to clear.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The viewer's pager. */
public class PhotoViewPager extends ViewPager {
  /** Cleared by the viewer when a page is selected. */
  public Object e;

  /**
   * The (Context, AttributeSet) constructor lets the pager be inflated from a layout.
   */
  public PhotoViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
