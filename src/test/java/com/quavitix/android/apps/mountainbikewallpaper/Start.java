/*
 * Launches whatever activity the packaged manifest names for MAIN and LAUNCHER, then waits for its
 * grid's thumbnails. It reports the title and the shown count on stdout and draws the whole window
 * into a PNG. Native graphics mode makes the Canvas draw real pixels, so the file shows the screen
 * as it was drawn.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import mediastore.LegacyMediaStore;

/**
 * Starts the app the way Android does: the launcher activity of the packaged manifest, through its
 * lifecycle. Prints the screen's title and its thumbnails, and writes the screen to target/start.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws Exception {
    Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(launch, 0).get(0);
    launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
    Activity activity = Robolectric.buildActivity(
        Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
    RecyclerView grid = activity.findViewById(R.id.recycler);
    // Stops once every laid-out cell shows its photo; with no children at all it stops at once.
    Screens.idleUntil(() -> shown(grid) == grid.getChildCount());
    int shown = shown(grid);
    System.out.println("Started " + launcher.activityInfo.name + ": \"" + activity.getTitle()
        + "\", " + shown + " of " + grid.getAdapter().getItemCount() + " thumbnails shown");
    View screen = activity.getWindow().getDecorView();
    // createBitmap needs a positive width and height, and the layout run by setup() gives them to
    // the decor view.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The target directory must already exist, because FileOutputStream does not create it.
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      // PNG is lossless, so the quality of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  /** How many thumbnails of the grid show their photo. */
  static int shown(RecyclerView grid) {
    int shown = 0;
    for (int i = 0; i < grid.getChildCount(); i++) {
      shown += ((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null ? 1 : 0;
    }
    return shown;
  }
}
