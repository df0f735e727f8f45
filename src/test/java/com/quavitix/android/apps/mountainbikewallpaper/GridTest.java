/*
 * Drives the launcher grid under Robolectric. The thumbnails load and are sized to the column
 * width, and a tap opens the viewer at the tapped index. Loads go through the shared cache and
 * respect each view's current tag.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GridTest extends Screens {

  static ImageView thumbnail(Activity grid, int i) {
    // i is a child index of the RecyclerView; it matches the adapter position only while all four
    // cells are laid out.
    return ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(i).findViewById(R.id.thumbnail);
  }

  static Gallery82214 loadedGrid() throws InterruptedException {
    // setup() takes the activity through create, start, resume and visible, so the grid has laid
    // out its children.
    Gallery82214 grid = Robolectric.buildActivity(Gallery82214.class).setup().get();
    // Glide's loads finish in any order: wait for all four.
    idleUntil(() -> thumbnail(grid, 0).getDrawable() != null && thumbnail(grid, 1).getDrawable() != null
        && thumbnail(grid, 2).getDrawable() != null && thumbnail(grid, 3).getDrawable() != null);
    return grid;
  }

  @Test
  public void startShowsALoadedSquareThumbnailPerPhotoInColumnsUnderTheTitle() throws Exception {
    Gallery82214 grid = loadedGrid();
    RecyclerView recycler = grid.findViewById(R.id.recycler);
    assertEquals(4, recycler.getAdapter().getItemCount());
    // 320x470 display: a third of 320 is 106, so 4 columns of 80.
    assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
    for (int i = 0; i < 4; i++) {
      ImageView thumbnail = thumbnail(grid, i);
      assertEquals(80, thumbnail.getLayoutParams().width);
      assertEquals(80, thumbnail.getLayoutParams().height);
      // GlideConfiguration, from the manifest, decodes the JPEGs at full colour.
      assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getConfig());
    }
    assertEquals("Mountain Bikes", grid.getSupportActionBar().getTitle());
    // Masking with DISPLAY_HOME_AS_UP isolates that one flag, and 0 means Up is off on the grid.
    assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
  }

  @Test
  public void tapOpensTheViewerOnThatPhoto() throws Exception {
    Gallery82214 grid = Robolectric.buildActivity(Gallery82214.class).setup().get();
    ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(2).performClick();
    Intent started = shadowOf(grid).getNextStartedActivity();
    assertEquals(Gallery82214_Content.class.getName(), started.getComponent().getClassName());
    assertEquals(2, started.getIntExtra("index_position", -1));
  }

  @Test
  public void cachedThumbnailShowsAtOnceAndALoadSkipsAViewBoundToAnotherPhoto() throws Exception {
    BitmapDrawable first = (BitmapDrawable) thumbnail(loadedGrid(), 0).getDrawable();
    Gallery82214 again = Robolectric.buildActivity(Gallery82214.class).setup().get();
    // The same object, not an equal copy, so the second grid reused the drawable decoded for the
    // first one instead of decoding again.
    assertSame(first, thumbnail(again, 0).getDrawable());

    Context app = RuntimeEnvironment.getApplication();
    CaptionStore store = CaptionStore.getInstance(app);
    String path = DIR + "ridge.jpg";
    ImageView view = new ImageView(again);
    view.setTag(path);
    // The store has no entry under this path yet, so the call starts the task and returns null.
    assertNull(store.loadThumbnail(path, new ThumbnailLoadTask(view, path)));
    // The view is retagged before the load lands, as a recycled cell would be, so the result must
    // not reach it.
    view.setTag(DIR + "trail.jpg");
    // Each poll that still misses starts another load of the same path; the loop ends once any of
    // these loads has filled the cache.
    idleUntil(() -> store.loadThumbnail(path, new ThumbnailLoadTask(new ImageView(again), path)) != null);
    assertNotNull(store.loadThumbnail(path, null));
    // The first task cached its drawable but left the retagged view empty and did not touch its
    // tag.
    assertNull(view.getDrawable());
    assertEquals(DIR + "trail.jpg", view.getTag());
  }
}
