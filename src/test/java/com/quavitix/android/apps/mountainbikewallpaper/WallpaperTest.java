package com.quavitix.android.apps.mountainbikewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import mediastore.LegacyMediaStore;

/**
 * Covers setting a photo as wallpaper from the grid's long press, the viewer's menu and the
 * viewer's long press. The flow asks for storage, copies the asset into a public Pictures folder
 * under a free name and offers that copy's media row through the Set as chooser. With no app for
 * the chooser, the photo is set directly or the device's picker starts. Where the device can't set
 * wallpapers, the entries are gone.
 */
public class WallpaperTest extends Screens {
  static final String SET_AS = "Set as wallpaper";
  Application app;
  File folder;

  @Before
  public void legacyMediaStore() {
    app = RuntimeEnvironment.getApplication();
    // The copies land in Pictures/Mountain Bike Wallpaper, and assertOffered reads them back from
    // there.
    folder = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mountain Bike Wallpaper");
    // Each test registers a fresh LegacyMediaStore, and each test's first copy is row 1.
    Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
  }

  void grantStorage() {
    // Granting the permission up front skips the permission screen, so the action goes straight to
    // the copy and the chooser.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /** The activity started the "Set as" chooser for the media row of this copy of the photo. */
  void assertOffered(Activity activity, String copy, String photo, int row) throws Exception {
    // This takes the next started activity, so it must follow the action that started the chooser,
    // with no other start in between.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    assertEquals(Uri.parse("content://media/external/images/media/" + row), attach.getData());
    try (FileInputStream in = new FileInputStream(new File(folder, copy))) {
      // The copy must match the bundled asset byte for byte.
      assertArrayEquals(FileAssetProviderTest.read(app.getAssets().open(DIR + photo)), in.readAllBytes());
    }
  }

  static Gallery82214 grid() {
    return Robolectric.buildActivity(Gallery82214.class).setup().get();
  }

  static void setFromGrid(Gallery82214 grid, int photo) {
    pickFromContextMenu(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(photo), SET_AS);
  }

  static void setFromViewerMenu(Gallery82214_Content viewer) {
    ViewerTest.menuAction(viewer, R.id.set_as_wallpaper);
  }

  /** Android's permission screen answers the last request. */
  static void answerStorageRequest(Activity activity, int result) {
    // Under Robolectric the permission request appears as a started ACTION_REQUEST_PERMISSIONS
    // intent.
    Intent permissionScreen = shadowOf(activity).getNextStartedActivity();
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, permissionScreen.getAction());
    assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    if (result == PackageManager.PERMISSION_GRANTED) {
      // The grant happens before the result arrives, so a permission check made in the result
      // callback agrees with the answer.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    // Activity unpacks these names and results extras into onRequestPermissionsResult.
    shadowOf(activity).receiveResult(permissionScreen, Activity.RESULT_OK, new Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
  }

  @Test
  public void viewerMenuCopiesThePhotoUnderAFreeNameAndOffersSetAs() throws Exception {
    grantStorage();
    Gallery82214_Content viewer = ViewerTest.viewerOn(2).get();
    setFromViewerMenu(viewer);
    assertOffered(viewer, "wallpaper.jpg", "ridge.jpg", 1);
    setFromViewerMenu(viewer);
    // The second set finds wallpaper.jpg taken, so it writes wallpaper1.jpg, which becomes media
    // row 2.
    assertOffered(viewer, "wallpaper1.jpg", "ridge.jpg", 2);
  }

  @Test
  public void viewerLongPressOffersSetAs() throws Exception {
    grantStorage();
    Gallery82214_Content viewer = ViewerTest.viewerOn(1).get();
    pickFromContextMenu(ViewerTest.page(viewer, 1).findViewById(R.id.photo), SET_AS);
    assertOffered(viewer, "wallpaper.jpg", "descent.jpg", 1);
  }

  @Test
  public void gridLongPressOffersSetAs() throws Exception {
    grantStorage();
    Gallery82214 grid = grid();
    setFromGrid(grid, 3);
    assertOffered(grid, "wallpaper.jpg", "sunset.jpg", 1);
  }

  @Test
  public void viewerAsksForStorageAndGoesOnOnlyWhenGranted() throws Exception {
    Gallery82214_Content viewer = ViewerTest.viewerOn(0).get();
    setFromViewerMenu(viewer);
    answerStorageRequest(viewer, PackageManager.PERMISSION_DENIED);
    // After a denial nothing is started, and the chooser only appears after the retry that is
    // granted.
    assertNull(shadowOf(viewer).getNextStartedActivity());
    setFromViewerMenu(viewer);
    answerStorageRequest(viewer, PackageManager.PERMISSION_GRANTED);
    assertOffered(viewer, "wallpaper.jpg", "trail.jpg", 1);
  }

  @Test
  public void gridExplainsWhyBeforeAskingForStorage() throws Exception {
    // With a rationale due, the grid must show its dialog before it requests anything.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
    Gallery82214 grid = grid();
    setFromGrid(grid, 2);
    assertNull(shadowOf(grid).getLastRequestedPermission());
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling lets the request made by the dialog's positive button reach the permission screen.
    shadowOf(Looper.getMainLooper()).idle();
    answerStorageRequest(grid, PackageManager.PERMISSION_GRANTED);
    assertOffered(grid, "wallpaper.jpg", "ridge.jpg", 1);
  }

  @Test
  public void withNoAppForTheChooserThePhotoIsSetDirectlyAndConfirmedOnce() throws Exception {
    grantStorage();
    // checkActivities(true) makes starting an intent with no matching activity throw, so the
    // chooser has no app to land on.
    shadowOf(app).checkActivities(true);
    setFromGrid(grid(), 0);
    // The wallpaper was written straight into the system slot.
    assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    // Two change broadcasts still give only one toast, because each direct set is confirmed once.
    assertEquals(1, ShadowToast.shownToastCount());
    assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());

    setFromViewerMenu(ViewerTest.viewerOn(1).get());
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    // A second direct set, this time from the viewer, adds exactly one more toast for its two
    // broadcasts.
    assertEquals(2, ShadowToast.shownToastCount());
  }

  @Test
  public void withNoAppForTheChooserTheDevicesPickerStarts() throws Exception {
    grantStorage();
    shadowOf(app).checkActivities(true);
    ResolveInfo picker = new ResolveInfo();
    picker.activityInfo = new ActivityInfo();
    picker.activityInfo.packageName = "picker";
    picker.activityInfo.name = "picker.Pick";
    // A resolver for ACTION_SET_WALLPAPER gives the device a picker, which both screens then start
    // in place of the chooser.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
    Gallery82214_Content viewer = ViewerTest.viewerOn(0).get();
    setFromViewerMenu(viewer);
    assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(viewer).getNextStartedActivity().getAction());
    Gallery82214 grid = grid();
    setFromGrid(grid, 0);
    assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(grid).getNextStartedActivity().getAction());
  }

  @Test
  public void whereTheDeviceCantSetWallpapersTheMenusOfferNone() {
    shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
    Gallery82214_Content viewer = ViewerTest.viewerOn(0).get();
    assertNull(((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.set_as_wallpaper));
    ViewerTest.page(viewer, 0).findViewById(R.id.photo).performLongClick();
    // With wallpapers unsupported, the long-press menu on the photo is left with a single item.
    assertEquals(1, ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
  }
}
