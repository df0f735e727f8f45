/*
 * Shows a gallery's photos in a swipeable ViewPager whose pages are PhotoViewerFragments built
 * from three parallel string-array resources (file names, titles, captions) under one asset
 * directory, and lets the user set the current photo as wallpaper or share it. Setting a wallpaper
 * runs from the options or context menu through the storage-permission check into setWallpaper.
 * setWallpaper either streams the asset straight to WallpaperManager or copies it to the public
 * Pictures folder, finds or inserts its MediaStore entry and offers an ACTION_ATTACH_DATA chooser.
 * The captionsVisible flag is shared by the pager adapter, the page-change callbacks and the
 * options menu, and it survives recreation under the "CaptionState" key. A wallpaper-changed
 * receiver is registered in onCreate and unregistered in onDestroy, and it reports success only
 * when wallpaperSetPending was set by a direct set.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quavitix.android.apps.mountainbikewallpaper.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Photo viewer activity. The user can swipe left or right to move through the gallery's photos.
 */
public class Gallery82214_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one instance serves every instance of this activity; it is used only by
     * isParentReachable.
     */
    private static ThemeResolver sharedHelper = new ThemeResolver();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int lastPosition = -1;

    boolean captionsDefault; // are captions shown by default?
    /**
     * checkStoragePermissionThenSet sets this to 2 before any request, and
     * onRequestPermissionsResult matches the literal 2, so the two values must stay equal.
     */
    private int permissionRequestCode;
    /**
     * It is private and never reassigned, so onCreate always reads the starting page from the
     * intent.
     */
    private boolean restorePosition = true; // should the viewpager open at the position passed in the intent?
    /**
     * Fixed when the instance is created; it gates the wallpaper menu entries and both branches of
     * setWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceChecks.isWallpaperDisabled();
    private boolean shareEnabled;
    /**
     * Receives ACTION_WALLPAPER_CHANGED only between onCreate, which registers it, and onDestroy,
     * which unregisters it.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set true only just before a direct WallpaperManager set and cleared on failure or by the
     * receiver, so a wallpaper change not started by a direct set here shows no success toast.
     */
    private boolean wallpaperSetPending;
    private boolean captionsVisible; // pref for whether captions are visible or hidden
    /**
     * Fetched in onCreate before the adapter is built, then handed to each new PhotoViewerFragment
     * by getItem.
     */
    private CaptionStore captionStore = null;

    {
        // Runs before the constructor body, so captionsVisible starts equal to captionsDefault;
        // onCreate then replaces it with the saved state when there is one.
        captionsDefault = true;
        shareEnabled = true;
        wallpaperSetPending = false;
        captionsVisible = captionsDefault;
    }

    public Gallery82214_Content() {
    }

    private Uri copyPhotoToStorage(int photoIndex, boolean wallpaper) {
        Uri fileUri = null;
        File localFile = null;
        String assetPath = getPhotoPath(photoIndex);
        // When the index maps to no photo, nothing is copied and null is returned.
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot: for example, "bike.jpg" gives ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (wallpaper) {
                    // copies used as the wallpaper are named "wallpaper", keeping the asset's extension
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                // create folder for photos if it doesn't already exist
                File mediaFolder;
                // From API 8 the platform's public Pictures directory is used; older versions
                // build the same path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    mediaFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Mountain Bike Wallpaper");
                } else {
                    mediaFolder = new File(Environment.getExternalStorageDirectory() + File.separator +
                            Environment.DIRECTORY_PICTURES + File.separator + "Mountain Bike Wallpaper");
                }
                // A failed mkdirs is not checked here. The FileOutputStream in copyAsset then
                // throws, and the failure is shown below.
                if (!mediaFolder.exists()) {
                    mediaFolder.mkdirs();
                }
                String uniqueFileUri = mediaFolder.getAbsolutePath();
                if (uniqueFileUri != null) {
                    // Example: if wallpaper.jpg already exists in the folder, this yields a URI
                    // ending in wallpaper1.jpg.
                    uniqueFileUri = uniqueFileUri(uniqueFileUri, fileName, extension);
                }
                if (uniqueFileUri != null) {
                    fileUri = Uri.parse(uniqueFileUri);
                    if (fileUri != null) {
                        localFile = new File(fileUri.getPath());
                    }
                }
                if (localFile != null) {
                    try {
                        // The copy finishes before the scan broadcast is sent, so the scanner
                        // indexes the complete file.
                        copyAsset(getResources().getAssets().openFd(assetPath), localFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        localFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return fileUri;
    }

    private static String uniqueFileUri(String rootPath, String fileNamePrefix, String fileNameSuffix) {
        int counter = 0;
        String fileName = fileNamePrefix + fileNameSuffix;
        // if a file with this name exists, create a unique filename using a counter
        File wallpaperFile = new File(rootPath, fileName);
        while (wallpaperFile.exists()) {
            counter++;
            fileName = fileNamePrefix + counter + fileNameSuffix;
            wallpaperFile = new File(rootPath, fileName);
        }
        return "file://" + rootPath + File.separator + fileName;
    }

    /**
     * When write-storage permission is already held, sets the current page as wallpaper at once.
     * Otherwise it requests the permission, first showing a rationale dialog when the platform
     * asks for one, and the set then happens in onRequestPermissionsResult if the permission is
     * granted.
     */
    private void checkStoragePermissionThenSet() {

        // when we set the wallpaper by copying a photo to external storage, we need to
        // check for the storage runtime permission first
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation to the user?
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                // Only the positive button requests the permission; cancel just dismisses the
                // dialog, and no wallpaper is set.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery82214_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }};

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            setWallpaper(this.viewPager.getCurrentItem());
        }
    }

    /**
     * Streams the asset into file in 8 KB chunks until read returns -1. Both streams are closed in
     * finally, the input first. Any IOException, from the copy or from a close, is logged and
     * rethrown so copyPhotoToStorage can delete the file and show its toast.
     */
    private static void copyAsset(AssetFileDescriptor assetDescriptor, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent typed image/jpeg whose stream extra is a content URI: the
     * FileAssetProvider authority followed by the asset path. The intent is wrapped in a chooser
     * titled share_using. Returns null when sharing is off or the index has no photo path.
     */
    private Intent createShareIntent(int photoIndex) {

        Intent shareIntent = null;
        if (shareEnabled) {
            // Create the intent with data to share with another application
            if (shareEnabled) {
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                // Get the URI of the photo to share
                String assetPath = getPhotoPath(photoIndex);
                if (assetPath != "") {
                    Uri fileUri = Uri.parse("content://com.quavitix.android.apps.mountainbikewallpaper.provider.FileAssetProvider/" +
                            assetPath);
                    // Add the content URI for the image.

                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
                } else {
                    shareIntent = null;
                }
            }
        }

        if (shareIntent != null) {
            String message = getString(R.string.share_using);
            shareIntent = Intent.createChooser(shareIntent, message);
        }

        return shareIntent;
    }

    /*
     * Gets the path to a photo using the photo's index position.
     */
    private String getPhotoPath(int photoIndex) {
        // Re-reads the same file-name array the pager adapter uses, so indexes here match page
        // positions.
        String[] fileNames = getResources().getStringArray(R.array.Gallery82214_photo_files);
        String directory = "Gallery82214/gallery_574342_554756_82214/";
        // Returns "" for an out-of-range index or an empty entry, and callers treat "" as no
        // photo. Example: index 0 with entry "a.jpg" gives
        // "Gallery82214/gallery_574342_554756_82214/a.jpg".
        if (photoIndex >= 0 && photoIndex < fileNames.length && !"".equals(fileNames[photoIndex])) {
            return directory + fileNames[photoIndex];
        }
        return "";
    }

    /**
     * Uses one of two routes. Below Gingerbread, unless WallpaperSupport.usesChooser() is true,
     * the asset stream goes straight to WallpaperManager.setStream. Otherwise the photo is copied
     * to storage and matched to, or inserted into, MediaStore to get a content URI, then offered
     * through an ACTION_ATTACH_DATA chooser. If no activity can take it, WallpaperSupport's
     * fallback is shown when one exists; otherwise the asset is set directly.
     */
    private void setWallpaper(int photoIndex) {

        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.usesChooser()) {
                String path = getPhotoPath(photoIndex);
                if (path != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // finds it true and shows the success toast. It is reset on failure so a
                        // later unrelated change shows no toast.
                        wallpaperSetPending = true;
                        InputStream in = getResources().getAssets().open(path);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(in);
                        } finally {
                            // Closed in finally so the asset stream is released whether setStream
                            // succeeds or throws.
                            in.close();
                        }
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                // Copy the photo to external storage
                String assetPath = getPhotoPath(photoIndex);
                if (assetPath != "") {
                    // wallpaperEnabled is always true on this branch, so the copy is named
                    // "wallpaper", with a counter added when needed.
                    Uri fileUri = copyPhotoToStorage(photoIndex, wallpaperEnabled);
                    // MediaStore's DATA column holds absolute paths, so the file URI is turned
                    // back into one for the query.
                    String localFilePath = (new File(fileUri.getPath())).getAbsolutePath();
                    // Find content that matches the photo file
                    Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] {MediaStore.Images.ImageColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[] {localFilePath}, null);
                    Uri wallpaperUri = null;
                    if ((imageCursor != null) && imageCursor.moveToFirst()) {
                        // use the content URI of the matching MediaStore entry
                        // e.g. content://media/external/images/media/###
                        int id = imageCursor.getInt(imageCursor
                                .getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    } else if (new File(localFilePath).exists()) {
                        // Add the image to the System wide image database (MediaStore)
                        // which gives it an _ID for a content URI.
                        // e.g. content://media/external/images/media/###
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, localFilePath);
                        wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    }
                    if (imageCursor != null) {
                        imageCursor.close();
                    }

                    // If neither lookup nor insert yields a URI, nothing happens here; a failed copy
                    // has already shown its message.
                    if (wallpaperUri != null) {
                        // The image type goes both into the intent's type and into a "mimeType"
                        // extra, for receivers that read it from either place.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(wallpaperUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Grant read and write access to the receiving app.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        String chooserTitle = getString(R.string.set_as_chooser_title);
                        Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // When WallpaperSupport offers its own fallback, that replaces the
                            // direct set and the method ends.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                                return;
                            }

                            // no app can handle the chooser, set the wallpaper directly
                            try {
                                String path = getPhotoPath(photoIndex);
                                if (path != "") {
                                    try {
                                        wallpaperSetPending = true;
                                        InputStream in = getResources().getAssets().open(path);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        try {
                                            wallpaperManager.setStream(in);
                                        } finally {
                                            in.close();
                                        }
                                    } catch (IOException e2) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException interfaceError) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * During a swipe, both the outgoing page and the incoming one (position and position+1) get
     * the current caption state without saving it; updateFragmentAt ignores position+1 past the
     * last page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragmentAt(position, captionsVisible, false);
        updateFragmentAt(position + 1, captionsVisible, false);
    }

    /**
     * Refreshes only the newly selected page's captions, without saving them.
     */
    @Override
    public void onPageSelected(int position) {
        this.viewPager.e = null;
        updateFragmentAt(position, captionsVisible, false);
    }

    /**
     * The group id picks the action: 1 sets the wallpaper through the permission check, and 3
     * shares. These are the only groups onCreateContextMenu adds; group 2 is accepted and does
     * nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int photoIndex = this.viewPager.getCurrentItem();
        if (photoIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkStoragePermissionThenSet();
                    }
                    break;

                case 2:
                    break;

                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(photoIndex);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery82214_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts, so
     * DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage, for example. Any
     * other style id is returned as the superclass gave it.
     */
    @Override
    protected int getDetailOverridesResId() {
        // returns the detail overrides resource id
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return sharedHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Order matters here. captionsVisible and captionStore are set before the adapter is built,
     * because getItem passes both to new fragments. The pager starts at the intent's
     * "index_position" extra when present; a missing extra or -1 leaves it on page 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery82214_activity_title);
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }
        captionStore = CaptionStore.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = findViewById(R.id.pager);
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Converts 16dp to pixels. Example: at density 2.0 the margin is 32px.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
        this.viewPager.setPageMargin(pixels);
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);

        if (restorePosition) {
            // Show the photo that was selected in the gallery
            int photoIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                photoIndex = extras.getInt("index_position", -1);
            }
            if (photoIndex != -1) {
                // false jumps straight to the page without a scroll animation.
                this.viewPager.setCurrentItem(photoIndex, false);
            }
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
    }

    /**
     * The group ids 1 (wallpaper) and 3 (share) are what onContextItemSelected switches on; every
     * item id is 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * The captions toggle is removed when captions are off by default, and the wallpaper item is
     * removed when wallpaper is disabled. Share is added in code with the id R.id.share so
     * onOptionsItemSelected can match it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // add an actionbar "share" button when this activity launches
        if (shareEnabled) {
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenuItem != null) {
                // specify that this is an action that should always be shown on the action bar
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // set the icon for this action button
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        // Loads the content ad into the same layout onCreate used.
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver); // unregister the wallpaper receiver
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                checkStoragePermissionThenSet();
                return true;
            case R.id.captions:
                // XOR with true flips the flag.
                captionsVisible ^= true;
                int currentIndex = viewPager.getCurrentItem();
                // Only the visible page saves the new state (save = true); the cached pages below
                // are updated without saving.
                updateFragmentAt(currentIndex, captionsVisible, true);
                // update the other pages that are still held by the adapter
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        cachedFragment = fragmentRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if (i != currentIndex && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                int photoIndex = this.viewPager.getCurrentItem();
                Intent shareIntent = createShareIntent(photoIndex);
                startActivity(shareIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Code 2 is the wallpaper permission request, and an empty grant array counts as a refusal.
     * Any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    setWallpaper(this.viewPager.getCurrentItem());

                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same "CaptionState" key as onCreate, defaulting to true, before the
            // superclass restores views.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Written into the same bundle that onCreate and onRestoreInstanceState read back.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * instantiateItem returns the adapter's fragment for index or makes a new one through getItem,
     * and it also refreshes fragmentRefs. An out-of-range index, such as position+1 on the last
     * page, is ignored.
     */
    private void updateFragmentAt(int index, boolean showCaptions, boolean save) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaptions, save);
            }
        }
    }

    /**
     * Runs on every wallpaper change while registered, but shows the toast only once per pending
     * direct set, then clears the flag.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby pages alive, so fragmentRefs tracks the live
     * fragment for each position through weak references; this lets the captions toggle reach
     * pages that still exist.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page index. destroyItem clears entries but never removes them, so a lookup may
         * return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of the file-name array, and titles and captions are
            // indexed by the same positions.
            return getResources().getStringArray(R.array.Gallery82214_photo_files).length;
        }

        /**
         * The three arrays are read in parallel by position, so they must have matching lengths.
         */
        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] fileNames = res.getStringArray(R.array.Gallery82214_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery82214_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery82214_photo_captions);
                if (fileNames != null && titles != null && captions != null) {
                    String directory = "Gallery82214/gallery_574342_554756_82214/";
                    String fileName = fileNames[position];
                    String title = titles[position];
                    String caption = captions[position];
                    String assetPath = directory + fileName;
                    // The current captionsVisible is captured when the page is created, so
                    // recreated pages follow the latest toggle.
                    return PhotoViewerFragment.newInstance(assetPath, title, caption, captionsVisible, captionStore);
                }
            }
            return null;
        }

        /**
         * Every call, including one for a page that already exists, clears the old reference for
         * position and stores a new one to the returned fragment.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<>(fragment));
                return obj;
            }
            return obj;
        }
    }
}
