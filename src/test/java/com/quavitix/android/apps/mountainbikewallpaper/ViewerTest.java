/*
 * Opens the viewer at a given photo index and checks four behaviours. They are paging by swipe, Up
 * to the grid, and hiding captions across the held pages and a recreate. The fourth is the three
 * ways to share a photo as a FileAssetProvider content URI.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ViewerTest extends Screens {
  /**
   * setup() runs the lifecycle up to resume, and index_position picks the start page.
   */
  static ActivityController<Gallery82214_Content> viewerOn(int photo) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery82214_Content.class)
        .putExtra("index_position", photo);
    return Robolectric.buildActivity(Gallery82214_Content.class, intent).setup();
  }

  static View page(Gallery82214_Content viewer, int i) {
    // The page at position i must be held by the adapter, or this call throws.
    return viewer.pagerAdapter.fragmentRefs.get(i).get().getView();
  }

  static String text(View page, int id) {
    // The text is returned only while it is visible; GONE and INVISIBLE both read as "hidden", so
    // one comparison checks either state.
    return page.findViewById(id).getVisibility() == View.VISIBLE
        ? ((TextView) page.findViewById(id)).getText().toString() : "hidden";
  }

  static void menuAction(Gallery82214_Content viewer, int id) {
    ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
  }

  @Test
  public void opensOnTheTappedPhotoAndSwipesToTheNext() throws Exception {
    Gallery82214_Content viewer = viewerOn(2).get();
    View page = page(viewer, 2);
    assertEquals(2, viewer.viewPager.getCurrentItem());
    assertEquals("Ridge Line", text(page, R.id.title));
    assertEquals("Riding the crest above the valley.", text(page, R.id.caption));
    ImageView photo = page.findViewById(R.id.photo);
    idleUntil(() -> photo.getDrawable() != null);
    // assertSame holds however the page got its photo, because a cache hit and the task's
    // onResourceReady both show the drawable the store holds.
    assertSame(CaptionStore.getInstance(viewer).loadThumbnail(DIR + "ridge.jpg", null), photo.getDrawable());

    long time = SystemClock.uptimeMillis();
    int y = viewer.viewPager.getHeight() / 2;
    // A swipe left: down at x 300, seven moves of 40 px every 10 ms down to x 20, then up. This
    // 280 px drag pages forward from 2 to 3.
    viewer.viewPager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, y, 0));
    for (int x = 260; x >= 20; x -= 40) {
      time += 10;
      viewer.viewPager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
    }
    viewer.viewPager.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 20, y, 0));
    assertEquals(3, viewer.viewPager.getCurrentItem());
    assertEquals("Sunset Ride", text(page(viewer, 3), R.id.title));
  }

  @Test
  public void upGoesBackToTheGrid() {
    Gallery82214_Content viewer = viewerOn(0).get();
    assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
        viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    // Clicking android.R.id.home routes into onOptionsItemSelected, which starts the parent and
    // finishes the viewer.
    shadowOf(viewer).clickMenuItem(android.R.id.home);
    assertEquals(Gallery82214.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    assertTrue(viewer.isFinishing());
  }

  @Test
  public void captionsHideOnEveryHeldPageAndStayHiddenAfterARecreate() {
    ActivityController<Gallery82214_Content> controller = viewerOn(1);
    menuAction(controller.get(), R.id.captions);
    // Opened on page 1, the pager holds pages 0 to 2 under ViewPager's default off-screen limit of
    // one, and all three must be hidden.
    for (int i = 0; i <= 2; i++) {
      assertEquals("hidden", text(page(controller.get(), i), R.id.title));
      assertEquals("hidden", text(page(controller.get(), i), R.id.caption));
    }
    // recreate() destroys and rebuilds the activity, and the pages come back from their saved
    // arguments still hidden.
    controller.recreate();
    assertEquals("hidden", text(page(controller.get(), 1), R.id.title));
    // A second toggle shows the captions again, which proves the action flips the state and does
    // not only hide.
    menuAction(controller.get(), R.id.captions);
    assertEquals("Rocky Descent", text(page(controller.get(), 1), R.id.title));
  }

  static void assertSharesPhoto(Intent chooser, String photo) {
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the actual ACTION_SEND in EXTRA_INTENT.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpeg", send.getType());
    assertEquals(Uri.parse("content://com.quavitix.android.apps.mountainbikewallpaper.provider.FileAssetProvider/"
        + DIR + photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void shareFromTheViewerButtonItsLongPressAndTheGridLongPress() {
    Gallery82214_Content viewer = viewerOn(2).get();
    menuAction(viewer, R.id.share);
    // getNextStartedActivity consumes each intent in turn, so the three checks each see a separate
    // start.
    assertSharesPhoto(shadowOf(viewer).getNextStartedActivity(), "ridge.jpg");
    pickFromContextMenu(page(viewer, 2).findViewById(R.id.photo), "Share");
    assertSharesPhoto(shadowOf(viewer).getNextStartedActivity(), "ridge.jpg");

    Gallery82214 grid = Robolectric.buildActivity(Gallery82214.class).setup().get();
    // Child 1 of the grid is the second photo, descent.jpg.
    pickFromContextMenu(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(1), "Share");
    assertSharesPhoto(shadowOf(grid).getNextStartedActivity(), "descent.jpg");
  }
}
