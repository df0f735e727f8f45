/*
 * A Glide target bound to one image view and one asset path. start has to run first, because it
 * sets the store that onResourceReady writes into.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads one asset with Glide and caches it. The view shows it only while its tag still names that
 * asset, since a recycled view may have been bound to another one meanwhile.
 */
public class ThumbnailLoadTask extends SimpleTarget<Bitmap> {
  private final ImageView view;
  private final String path;
  private CaptionStore captionStore;

  public ThumbnailLoadTask(ImageView view, String path) {
    this.view = view;
    this.path = path;
  }

  void start(CaptionStore captionStore) {
    this.captionStore = captionStore;
    Glide.with(view.getContext())
        .load(Uri.parse("file:///android_asset/" + path))
        .asBitmap()
        .into(this);
  }

  @Override
  public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
    BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
    // The drawable is cached even when the view has moved on, so the next bind of this path is a
    // hit.
    captionStore.putThumbnail(path, drawable);
    if (path.equals(view.getTag())) {
      view.setImageDrawable(drawable);
      // A null tag marks the view as filled, so no later result for this path draws into it again.
      view.setTag(null);
    }
  }
}
