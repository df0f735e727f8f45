/*
 * Each page keeps its asset path, texts and caption state in its arguments Bundle, which is
 * restored when the page is recreated; only the store is held in a field. Before the store is
 * asked for the photo, the image view is tagged with its path.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** One page of the viewer: a photo with its title and caption, which can be hidden. */
public class PhotoViewerFragment extends Fragment {
  private static final String ARG_ASSET_PATH = "assetPath";
  private static final String ARG_TITLE = "title";
  private static final String ARG_CAPTION = "caption";
  private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

  private CaptionStore captionStore;

  public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
      boolean captionsVisible, CaptionStore captionStore) {
    Bundle args = new Bundle();
    args.putString(ARG_ASSET_PATH, assetPath);
    args.putString(ARG_TITLE, title);
    args.putString(ARG_CAPTION, caption);
    args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
    PhotoViewerFragment fragment = new PhotoViewerFragment();
    fragment.setArguments(args);
    // Kept outside the arguments because a Bundle cannot carry the store, so the reference is lost
    // when the page is recreated.
    fragment.captionStore = captionStore;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle args = getArguments();
    View view = inflater.inflate(R.layout.photo_page, container, false);
    ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
    ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
    showCaptions(view, args.getBoolean(ARG_CAPTIONS_VISIBLE));
    ImageView photo = view.findViewById(R.id.photo);
    // Long-pressing the photo opens a context menu, which Fragment forwards to the host activity
    // by default.
    registerForContextMenu(photo);
    // A page recreated by the system is not handed a store.
    if (captionStore == null) {
      captionStore = CaptionStore.getInstance(getContext());
    }
    String path = args.getString(ARG_ASSET_PATH);
    // The tag has to be set before the load starts, because ThumbnailLoadTask only draws into a
    // view whose tag still equals this path.
    photo.setTag(path);
    BitmapDrawable cached = captionStore.loadThumbnail(path, new ThumbnailLoadTask(photo, path));
    if (cached != null) {
      photo.setImageDrawable(cached);
      // On a hit the task is never started, so the tag is cleared here, as the task would
      // otherwise do.
      photo.setTag(null);
    }
    return view;
  }

  /** Shows or hides title and caption; with save, a recreated page keeps the state. */
  public void setCaptionsVisible(boolean visible, boolean save) {
    if (save) {
      // Writing the arguments means a page rebuilt later, whether by the pager or after a
      // recreate, comes back in this state; without save only the current view changes.
      getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
    }
    // getView is null while the page has no view, and then the saved argument is the only effect.
    if (getView() != null) {
      showCaptions(getView(), visible);
    }
  }

  private static void showCaptions(View view, boolean visible) {
    int visibility = visible ? View.VISIBLE : View.GONE;
    view.findViewById(R.id.title).setVisibility(visibility);
    view.findViewById(R.id.caption).setVisibility(visibility);
  }
}
