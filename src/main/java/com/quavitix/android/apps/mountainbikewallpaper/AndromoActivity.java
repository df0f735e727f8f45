/*
 * Subclasses supply the layout, the flags and the parent list through the abstract hooks. onCreate
 * reads them in a fixed order, and Up navigation depends on getParentClassNamesArray.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the content view and the toolbar, and shows Up when the screen
 * has a parent to go back to. The screens fill in the hooks.
 */
public abstract class AndromoActivity extends AppCompatActivity {

  /** Answers whether an activity has a parent screen to go up to. */
  public static class ThemeResolver {
    /**
     * The style argument plays no part; the answer is only whether parentClassName finds a class
     * other than the activity's own.
     */
    public boolean isReachable(AndromoActivity activity, String style) {
      return activity.parentClassName() != null;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The detail style has to be on the theme before super.onCreate and before the layout is
    // inflated, or the inflated views would not pick it up.
    if (isDetailActivity()) {
      getTheme().applyStyle(getDetailOverridesResId(), true);
    }
    super.onCreate(savedInstanceState);
    setContentView();
    if (isToolbarEnabled()) {
      // The layout set just above must contain R.id.toolbar whenever isToolbarEnabled is true.
      setSupportActionBar(findViewById(R.id.toolbar));
      getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    String parent = parentClassName();
    // Only the home button on a screen with a parent is handled here; every other case falls
    // through to the default.
    if (item.getItemId() == android.R.id.home && parent != null) {
      Intent intent = new Intent().setClassName(this, parent);
      // CLEAR_TOP goes back to an existing parent instance in the task and finishes the screens
      // above it, instead of stacking a new copy.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /** The first class of getParentClassNamesArray() other than this screen's, or null. */
  private String parentClassName() {
    // For example, an array holding this screen's own name and then Gallery82214 returns
    // Gallery82214, while an empty array or one naming only this screen returns null.
    for (String name : getParentClassNamesArray()) {
      if (!name.equals(getClass().getName())) {
        return name;
      }
    }
    return null;
  }

  protected void setToolbarTitle(int resId) {
    setTitle(resId);
  }

  /** Called once the ad service, which an earlier ad load had to wait for, is ready. */
  public void onDelayedAdLoad() {
  }

  /** The style applied over the theme of a detail screen. */
  protected int getDetailOverridesResId() {
    return R.style.DetailOverrides_UnpinnedNoImage;
  }

  protected abstract void setContentView();

  protected abstract boolean isToolbarEnabled();

  protected abstract boolean isParentReachable();

  protected abstract boolean isDetailActivity();

  protected abstract boolean getHandleCustomWindowColor();

  public abstract String[] getParentClassNamesArray();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();
}
