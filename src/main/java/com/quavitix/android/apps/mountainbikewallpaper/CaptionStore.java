/*
 * Caches decoded photos in memory for the whole app. ThumbnailLoadTask fills the cache on a miss,
 * and later callers read it back.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;
import java.util.Map;

/** One per running app: the photos already loaded, by asset path. */
public class CaptionStore {
  private static CaptionStore instance;

  private final Context application;
  private final Map<String, BitmapDrawable> thumbnails = new HashMap<>();

  private CaptionStore(Context application) {
    this.application = application;
  }

  public static synchronized CaptionStore getInstance(Context context) {
    // A different application context, as happens with each new app under Robolectric, replaces
    // the store and drops all of its entries.
    if (instance == null || instance.application != context.getApplicationContext()) {
      instance = new CaptionStore(context.getApplicationContext());
    }
    return instance;
  }

  /** Returns the cached drawable of the asset at path, or starts the task and returns null. */
  public BitmapDrawable loadThumbnail(String path, ThumbnailLoadTask task) {
    BitmapDrawable thumbnail = thumbnails.get(path);
    if (thumbnail == null) {
      // Every miss starts the given task, even when a load of the same path is already pending;
      // task may be null only for a path that is already cached.
      task.start(this);
    }
    return thumbnail;
  }

  void putThumbnail(String path, BitmapDrawable thumbnail) {
    thumbnails.put(path, thumbnail);
  }
}
