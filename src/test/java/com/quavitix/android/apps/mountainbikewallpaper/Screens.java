/*
 * Shared base for the screen tests. It polls the main looper while Glide works on other threads,
 * drives context menus that appear as dialogs, and resets Glide after each test.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Base of the tests that run the app's screens under Robolectric. */
@RunWith(RobolectricTestRunner.class)
abstract class Screens {
  static final String DIR = "Gallery82214/gallery_574342_554756_82214/";

  /** Runs the main looper until done, as Glide's loads finish on other threads. */
  static void idleUntil(BooleanSupplier done) throws InterruptedException {
    // The loop runs at most 300 rounds of 10 ms, about three seconds. On timeout it returns
    // quietly, and the caller's next assertion fails.
    for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Long-presses the view and picks the item with that title from the context menu it opens. */
  static void pickFromContextMenu(View view, String title) {
    view.performLongClick();
    // Robolectric shows the context menu as an AlertDialog whose list holds the items, and the
    // latest dialog is the one the long press opened.
    ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    for (int i = 0; i < items.getCount(); i++) {
      if (title.equals(items.getItemAtPosition(i).toString())) {
        // The item is picked by its position alone; no row view is passed.
        items.performItemClick(null, i, 0);
        return;
      }
    }
    throw new AssertionError("no " + title + " in the context menu");
  }

  /**
   * Each test runs a new app, but Glide stays set up across them, with loads whose results the
   * last test's main looper dropped: set it up anew.
   */
  @After
  public void tearDownGlide() throws Exception {
    // tearDown is not public, so it is looked up reflectively and made accessible with
    // setAccessible.
    Method tearDown = Glide.class.getDeclaredMethod("tearDown");
    tearDown.setAccessible(true);
    tearDown.invoke(null);
  }
}
