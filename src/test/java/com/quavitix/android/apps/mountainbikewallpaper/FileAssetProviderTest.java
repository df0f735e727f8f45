/*
 * Reads one bundled photo back through the content provider as another app would. The type, the
 * metadata columns, a plain stream and a typed descriptor must all match the raw asset bytes. For
 * a path with no asset behind it, the cursor lacks a size and an open throws
 * FileNotFoundException.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
  static final String BASE = "content://com.quavitix.android.apps.mountainbikewallpaper.provider.FileAssetProvider/";
  static final String PHOTO = "Gallery82214/gallery_574342_554756_82214/trail.jpg";

  /**
   * Closes the stream it is given, so callers can pass a freshly opened stream inline.
   */
  static byte[] read(InputStream in) throws Exception {
    try (InputStream stream = in) {
      return stream.readAllBytes();
    }
  }

  @Test
  public void anotherAppReadsTheSharedPhoto() throws Exception {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    Uri uri = Uri.parse(BASE + PHOTO);
    // These bytes, read straight from the AssetManager, are what every read through the provider
    // is compared against.
    byte[] asset = read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO));

    assertEquals("image/jpeg", resolver.getType(uri));
    try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
      assertTrue(cursor.moveToFirst());
      assertEquals("trail.jpg", cursor.getString(cursor.getColumnIndexOrThrow("_display_name")));
      assertEquals(asset.length, cursor.getLong(cursor.getColumnIndexOrThrow("_size")));
      assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
    }
    assertArrayEquals(asset, read(resolver.openInputStream(uri)));
    try (AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(uri, "image/*", null)) {
      assertArrayEquals(asset, read(typed.createInputStream()));
    }
  }

  @Test
  public void aUriWithNoAssetBehindItIsNotFound() throws Exception {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    Uri uri = Uri.parse(BASE + "Gallery82214/missing.jpg");
    try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
      // A cursor is still returned; it only lacks the _size column.
      assertEquals(-1, cursor.getColumnIndex("_size"));
    }
    try {
      resolver.openInputStream(uri);
      fail();
    } catch (FileNotFoundException expected) {
      assertEquals("Unable to open file " + uri, expected.getMessage());
    }
  }
}
