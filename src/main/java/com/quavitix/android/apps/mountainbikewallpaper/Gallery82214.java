/*
 * Shows a grid of photos bundled in the app's assets, and lets the user open one in a detail
 * screen, share it, or set it as wallpaper. onCreate derives a square thumbnail size and column
 * count from the display width, then builds a PhotoAdapter that reads names from a string array
 * and loads thumbnails through CaptionStore. Taps reach onPhotoClick. Long presses build a context
 * menu whose item id carries the adapter position and whose group id picks the action in
 * onContextItemSelected. Sharing sends a FileAssetProvider content URI. The wallpaper path first
 * obtains storage-write permission, resuming through onRequestPermissionsResult with
 * selectedItemId, then either streams the asset to WallpaperManager or copies it to Pictures,
 * registers it with MediaStore and opens a "set as" chooser. WallpaperSetReceiver, registered in
 * onCreate and unregistered in onDestroy, shows a toast only after a direct set flagged by
 * awaitingWallpaperResult.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery82214 extends AndromoActivity
  implements
    PhotoClickListener
{
  /**
   * Shared by all instances and used only by isParentReachable.
   */
  private static ThemeResolver navigationHelper = new ThemeResolver();

  // Adapter for the RecyclerView containing the photos
  PhotoAdapter photoAdapter;

  /**
   * Context menu related declarations
   */
  private static boolean wallpaperAllowed = false;
  /**
   * Sharing is on unless this static is changed; together with wallpaperAllowed it decides whether
   * a context menu is attached and which entries it holds.
   */
  private static boolean shareAllowed = true;
  private int selectedPosition = -1;

  // Set while a wallpaper is applied directly, so the receiver can confirm it.
  private boolean awaitingWallpaperResult = false;
  /**
   * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

  /**
   * -1 marks "not yet fetched", so onCreate asks AdSpaceHelper only once per instance.
   */
  int adSpaceId = -1;

  static {
    // Evaluated once when the class loads, so PhotoHolder, onContextItemSelected and
    // setAsWallpaper all see the same value for the whole process.
    wallpaperAllowed = !DeviceChecks.isWallpaperDisabled();
  }

  /**
   * Shows a confirmation once a requested wallpaper change is reported.
   */
  private final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      // ACTION_WALLPAPER_CHANGED fires for any wallpaper change, so the flag limits the toast to
      // changes this activity made directly. Clearing it means only the first broadcast after a
      // set is confirmed.
      if (awaitingWallpaperResult) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        awaitingWallpaperResult = false;
      }
    }
  }
  /** Helpers */
  private static Uri copyPhotoToPictures(Gallery82214 activity, int position, boolean wallpaper) {
    String assetPath = activity.photoPath(position);
    if (assetPath != "") {
      String sourceFileName = null;
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null) {
        File targetFile = null;
        String targetFileName = null;
        String targetFileExt = null;
        File targetDir = null;
        sourceFileName = assetUri.getLastPathSegment();
        // Extension is taken from the last dot, e.g. "bike01.jpg" gives ".jpg".
        targetFileExt = sourceFileName.substring(sourceFileName.lastIndexOf("."));
        if (wallpaper) {
          if ((sourceFileName == null || "".equals(sourceFileName))) {
            targetFileName = "wallpaper";
            targetFileExt = ".jpg";
          }
          else {
            // Wallpaper copies share the base name "wallpaper", so repeated sets yield
            // wallpaper.jpg, wallpaper1.jpg and so on through uniqueFileUrl.
            targetFileName = "wallpaper";
            targetFileExt = sourceFileName.substring(sourceFileName.lastIndexOf("."));
          }
        }
        else {
          if (sourceFileName == null || "".equals(sourceFileName)) {
            targetFileName = "image";
            targetFileExt = ".jpg";
          }
          else {
            targetFileName = sourceFileName;
          }
        }
        // getExternalStoragePublicDirectory only exists from API 8 (FROYO), so older devices build
        // the Pictures path by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
          targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mountain Bike Wallpaper");
        }
        else {
          targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mountain Bike Wallpaper");
        }

        // The folder is created on first use.
        if (!targetDir.exists()) {
          targetDir.mkdirs();
        }
        String path = targetDir.getAbsolutePath();
        if (path != null) {
          path = uniqueFileUrl(path, targetFileName, targetFileExt);
        }
        Uri target = null;
        if (path != null) {
          target = Uri.parse(path);
          if (target != null) {
            targetFile = new File(target.getPath());
          }
        }
        if (targetFile != null) {
          // Do copy here
          try {
            copyStream(activity.getResources().getAssets().openFd(assetPath), targetFile);
            // Asks the media scanner to index the new file so it can show up in MediaStore, which
            // setAsWallpaper queries next.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, target));
          }
          catch (IOException e1) {
            e1.printStackTrace();
            // The partial copy is deleted and a toast shown, but target is still returned;
            // setAsWallpaper's exists() check then finds no file.
            targetFile.delete();
            Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
        return target;
      }
    }
    return null;
  }
  // create a unique filename
  private static String uniqueFileUrl(String path, String name, String ext) {
    File file;
    String filename = name + ext;
    int index = 0;
    file = new File(path, filename);
    while (file.exists())
    {
      index++;
      filename = name + index + ext;
      file = new File(path, filename);
    }
    return "file://" + path + File.separator + filename;
  }
  /**
   * Streams the asset into the target file, closing both streams in finally and rethrowing any
   * read, write or close IOException to the caller.
   */
  private static void copyStream(AssetFileDescriptor input, File output) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      // 8 * 1024 = 8192-byte copy buffer.
      byte[] buffer = new byte[8 * 1024];
      in = new BufferedInputStream(input.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(output));
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    }
    catch (IOException e1) {
      e1.printStackTrace();
      throw e1;
    }
    finally {
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      }
      catch (IOException e2) {
        e2.printStackTrace();
        throw e2;
      }
    }
  }

  /**
   * Recycler View stuff
   */
  private int thumbnailSize = 0;
  /**
   * Both sizes are set in onCreate from the display and stay 0 when the layout has no recycler.
   */
  private int columnCount = 0;

  protected RecyclerView.LayoutManager layoutManager;
  protected RecyclerView recyclerView;

  /**
   * 1 selects the grid with spacing decoration; 0 or any other value gives a linear list.
   */
  private int layoutMode = 1;

  /**
   * Remembers the menu's photo position while a permission request is pending, for
   * onRequestPermissionsResult to use.
   */
  private int selectedItemId;

  // Adapter and Holder classes
  public static final class PhotoAdapter extends RecyclerView.Adapter {
    private PhotoClickListener clickListener;

    private final LayoutInflater inflater;
    private CaptionStore captionStore = null;

    // Data backing the grid view
    String[] photoNames;
    /**
     * Thumbnail names come from this array, while photoPath reads Gallery82214_photo_files. Both
     * arrays must list the same photos in the same order, or taps and menu actions hit a different
     * photo than the one shown.
     */
    int photoArrayId = R.array.Gallery82214_photo_index_files;

    Resources resources;

    private int thumbnailSize;

    public PhotoAdapter(
      Context context, int thumbnailSize, PhotoClickListener listener) {
      this.inflater = LayoutInflater.from(context);
      this.captionStore = CaptionStore.getInstance(context);
      this.resources = context.getResources();
      this.photoNames = this.resources.getStringArray(this.photoArrayId);
      this.thumbnailSize = thumbnailSize;
      clickListener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
        // Every holder gets the same thumbnail size and listener, which here is the activity.
        return new PhotoHolder(view, this.thumbnailSize, this.clickListener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        PhotoHolder photoHolder = (PhotoHolder) viewHolder;
        if ((photoHolder != null) && (photoHolder.thumbnail != null)) {
            // The full asset path doubles as the thumbnail cache key and the view's tag.
            final String filename = "Gallery82214" + "/" + "gallery_574342_554756_82214" + "/" + this.photoNames[i];
            final ThumbnailLoadTask task =
                    new ThumbnailLoadTask(photoHolder.thumbnail, filename);
            // The tag records which file this recycled view is waiting on; it is cleared below
            // when the cache already holds the bitmap.
            photoHolder.thumbnail.setTag(filename);
            // A non-null result is applied at once. On null, the view keeps its tag and the image
            // is left to the task handed in here.
            BitmapDrawable cachedThumbnail = this.captionStore.loadThumbnail(filename, task);
            if (cachedThumbnail != null) {
                photoHolder.thumbnail.setImageDrawable(cachedThumbnail);
                photoHolder.thumbnail.setTag(null);
            }
        }
    }

    @Override
    public final int getItemCount()
    {
        return this.photoNames.length;
    }

    public static final class PhotoHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener
    {
        private PhotoClickListener clickListener;
        ImageView thumbnail = null;

        public PhotoHolder(View itemView, int thumbnailSize, PhotoClickListener listener) {
            super(itemView);
            clickListener = listener;
            itemView.setOnClickListener(this);
            // A context menu listener is only attached when at least one menu action is enabled.
            if (wallpaperAllowed || shareAllowed) {
                itemView.setOnCreateContextMenuListener(this);
            }
            thumbnail = itemView.findViewById(R.id.thumbnail);
            if (thumbnail != null) {
                // Square cells sized from the width computed in onCreate.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                thumbnail.setLayoutParams(layoutParams);
            }
        }

        @Override
        public final void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is not
                // bound; the value is passed on unchanged.
                int position = getAdapterPosition();
                clickListener.onPhotoClick(position);
            }
        }
        @Override
        public final void onCreateContextMenu(
                ContextMenu menu,
                View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            // Set the position of the selected item for the context menu functionality to use
            int position = getAdapterPosition();
            menu.setHeaderTitle(R.string.photo_context_menu_title);
            if (wallpaperAllowed) {
                // The group id chooses the action (1 wallpaper, 3 share), and the item id carries
                // the adapter position for onContextItemSelected. A -1 position there is handed to
                // the base class.
                menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
            }
            if (shareAllowed) {
                menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }
    }
  }

    public Gallery82214() { }

    /**
     * Photo path
     */
    private String photoPath(int position) {
        // Returns the asset path under the fixed gallery folder for a non-empty entry, or "" which
        // callers test to skip the photo.
        String[] photos = getResources().getStringArray(R.array.Gallery82214_photo_files);
        if (!"".equals(photos[position])) {
            return "Gallery82214" + "/" + "gallery_574342_554756_82214" + "/" + photos[position];
        }
        else {
            return "";
        }
    }

    /**
     * Context menu handling
     */
    private int permissionRequestCode;
    /**
     * Identifies this request in onRequestPermissionsResult; permissionRequestCode is set to the
     * same value before the rationale dialog reads it.
     */
    private static final int  PERMISSIONS_REQUEST_STORAGE_SAVE = 2;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position stored by onCreateContextMenu.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1: { // Wallpaper
                if (wallpaperAllowed) {
                    // Both fields are stored first because the permission answer arrives later, in
                    // onRequestPermissionsResult, which only has selectedItemId to know the photo.
                    permissionRequestCode = PERMISSIONS_REQUEST_STORAGE_SAVE;
                    selectedItemId = position;
                    if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an expanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            String info = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                  switch (which){
                                      case DialogInterface.BUTTON_POSITIVE:
                                          // Only the positive button requests the permission;
                                          // cancel just closes the dialog.
                                          ActivityCompat.requestPermissions(Gallery82214.this,
                                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                  permissionRequestCode);
                                          break;
                                  }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this)
                              .setMessage(info)
                              .setPositiveButton(android.R.string.ok, listener)
                              .setNegativeButton(android.R.string.cancel, listener)
                              .create()
                              .show();

                        } else {

                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                              PERMISSIONS_REQUEST_STORAGE_SAVE);

                            // PERMISSIONS_REQUEST_STORAGE_SAVE is an
                            // app-defined int constant. The callback method gets the
                            // result of the request.
                        }
                    } else {
                        // Permission has already been granted
                        setAsWallpaper(position);
                    }
                }
                break;
            }
            // Nothing creates group 2 entries, so it only consumes the event.
            case 2: {
                break;
            }
            case 3: { // Share
                if (shareAllowed) {
                    Intent intent = null;
                    if (shareAllowed) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String assetPath = this.photoPath(position);
                        if (assetPath != "") {
                            // The text after the authority becomes the asset path that
                            // FileAssetProvider reopens after stripping the leading slash.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.quavitix.android.apps.mountainbikewallpaper.provider.FileAssetProvider" + "/" + assetPath));
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                        else {
                            intent = null;
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                }
                break;
            }
            default: return super.onContextItemSelected(item);
        }
        // Handled groups return true so the event isn't passed further.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
      int requestCode,
      String[] permissions,
      int[] grantResults
    ) {
        // Other request codes go to the base class.
        if (requestCode != PERMISSIONS_REQUEST_STORAGE_SAVE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else {
            // An empty result array means the request was interrupted; a denial also leaves the
            // wallpaper unchanged.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(selectedItemId);
            }
        }
    }

    /**
     * Picks one of three ways to apply the photo: a direct stream on pre-Gingerbread devices when
     * WallpaperSupport does not prefer a chooser, otherwise a "set as" chooser over a MediaStore
     * copy, and a direct stream or WallpaperSupport fallback if no chooser can start.
     */
    private void setAsWallpaper(int position) {
        if (!wallpaperAllowed) {
            return;
        }
        else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                boolean chooserPreferred = WallpaperSupport.isChooserPreferred();
                if (!chooserPreferred) {
                    // Do wallpaper setting here
                    String photoPath = photoPath(position);
                    if (photoPath != "") {
                        try {
                            // Set before setStream so the following ACTION_WALLPAPER_CHANGED
                            // broadcast triggers the success toast; reset on failure so a later
                            // unrelated change shows nothing.
                            awaitingWallpaperResult = true;
                            InputStream wallpaperStream = getResources().getAssets().open(photoPath);
                            try {
                                WallpaperManager.getInstance(this).setStream(wallpaperStream);
                            } finally {
                                // Closed even when setStream throws.
                                wallpaperStream.close();
                            }
                        } catch (IOException ignored) {
                            awaitingWallpaperResult = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                    return;
                }
            }
        }
        // wallpaperSupport has been checked, so continue on
        if (wallpaperAllowed) {
            String photoPath = photoPath(position);
            if (photoPath != "") {
                File targetFile = null;
                // The chooser receives a MediaStore content URI, so the asset is first copied to a
                // real file in Pictures.
                Uri targetFileUri = copyPhotoToPictures(this, position, true);
                targetFile = new File(targetFileUri.getPath());
                String filePath = targetFile.getAbsolutePath();
                String[] projection = {MediaStore.Images.Media._ID};

                // Match on the file path
                String selection = MediaStore.Images.Media.DATA + "=? ";
                // Matches the DATA column against the copy's absolute path.
                String[] selectionArgs = new String[] {filePath};

                // Query for the ID of the media matching the file path
                Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();
                Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                Uri imageUri = null;
                // If the scanner already indexed the file, its id forms the URI, e.g. id 57 gives
                // EXTERNAL_CONTENT_URI + "/57"; otherwise a row is inserted by path when the file
                // exists.
                if (c != null && c.moveToFirst()) {
                    // We found the ID.
                    int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (targetFile.exists()) {
                    // File isn't in the media database yet. Let's add it
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (c != null) {
                    c.close();
                }
                // No URI means no chooser, so the call ends silently.
                if (imageUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Lets whichever app is chosen read the MediaStore entry.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                        // No activity can handle the chooser; fall back to setting the
                        // wallpaper directly.
                        if (WallpaperSupport.hasFallback()) {
                            // The WallpaperSupport fallback takes the place of a direct set and
                            // ends the method.
                            WallpaperSupport.showFallback(this);
                            return;
                        }
                        try {
                            // Same direct stream as the older-device path, with the same flag
                            // handling.
                            photoPath = photoPath(position);
                            if (photoPath != "") {
                                try {
                                    awaitingWallpaperResult = true;
                                    InputStream wallpaperStream = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                    } finally {
                                        wallpaperStream.close();
                                    }
                                } catch (IOException ignored) {
                                    awaitingWallpaperResult = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException n) {
                            // do nothing... nothing to set
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register filter for the wallpaper broadcast message
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this call must stay paired with the one in onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);
        if (adSpaceId == -1) {
          adSpaceId = AdSpaceHelper.getAdSpaceId(this);
        }
        setToolbarTitle(R.string.Gallery82214_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The estimate is a third of the shorter side, columns are width / estimate rounded
            // up, and thumbnails are width / columns. Example: 1080x1920 gives 360, exactly 3
            // columns, size 360; 1920x1080 gives 360, 5.33 rounded to 6 columns, size 320.
            int thumbnailWidthEstimate = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = (int)((double)display.getWidth() / thumbnailWidthEstimate);
            if (columnCount < (double)display.getWidth() / thumbnailWidthEstimate) {
                columnCount++;
            }
            thumbnailWidthEstimate = (int)((double)display.getWidth() / columnCount);

            thumbnailSize = thumbnailWidthEstimate;
            // Item changes don't alter the recycler's own size, letting RecyclerView skip
            // relayouts.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            recyclerView.setLayoutManager(layoutManager);
            // The activity is the click listener, so taps reach onPhotoClick.
            photoAdapter = new PhotoAdapter(this, this.thumbnailSize, this);
            if (layoutMode == 1) {
                // Spacing of 4.0 is added only for the grid layout.
                RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this, 4.0F);
                recyclerView.addItemDecoration(itemDecoration);
            }
            recyclerView.setAdapter(photoAdapter);
        }
        LinearLayout layout = this.findViewById(R.id.contentAdLayout);
        // Loads an ad into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, layout);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent screen can be reached is delegated to the shared ThemeResolver with
        // the "material" key.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent screens come from a string array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    /** Options Menu Handlers */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Lifecycle handlers
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy()
    {
            super.onDestroy();
            // Pairs with the registration in onCreate.
            unregisterReceiver(wallpaperReceiver);
    }
    /**
     * Callback when a photo is selected.
     */
    @Override
    public final void onPhotoClick(final int position)
    {
      Intent intent = null;

      try {
        // Loaded by name so a missing detail class leaves the tap doing nothing; CLEAR_TOP drops
        // any activities above an existing instance, and "index_position" tells it which photo to
        // show.
        String contentClass = "com.quavitix.android.apps.mountainbikewallpaper.Gallery82214_Content";
        Class klass = Class.forName(contentClass);
        intent = new Intent(this, klass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index_position", position);
        ActivityNavigator.start(this, intent);
      } catch (ClassNotFoundException e) {}
    }

    /**
    * Title and type reported for analytics.
    */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery82214_activity_title);
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported to analytics.
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

}
