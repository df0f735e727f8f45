/*
 * Serves the app's bundled assets to other apps through content URIs, where the URI path minus its
 * leading slash is the asset path. onCreate caches the AssetManager, and openAssetFile,
 * openTypedAssetFile and query all read assets through it with openFd. Each open failure becomes a
 * FileNotFoundException carrying a localized message that names the URI. query answers with one
 * row of display name, optional size, a fixed JPEG type and a data column. The insert, delete,
 * update and openFile overrides return null or 0 and change nothing.
 */
package com.quavitix.android.apps.mountainbikewallpaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
  /** Assets manager used to open asset files. */
  private AssetManager assetManager;

  /**
   * Formats the localized "unable to open" string with the URI, and serves as the message for
   * every FileNotFoundException thrown by the open methods.
   */
  private static String buildErrorMessage(Uri uri) {
      return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
  }

  /** Each of these methods remain unimplemented. */
  @Override
  public Uri insert(Uri uri, ContentValues contentValues) {
    return null;
  }

  @Override
  public int delete(Uri uri, String s, String[] strings) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
    return 0;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) {
    return null;
  }

  @Override
  public String getType(Uri uri) {
    // Every URI is reported as JPEG, whatever the asset's real extension, and query reports the
    // same fixed type.
    return "image/jpeg";
  }

  /** Prepares the ContentProvider. */
  @Override
  public boolean onCreate() {
    // The open methods and query all read through this field, so they depend on onCreate having
    // run first.
    assetManager = getContext().getAssets();
    return true;
  }

  /**
   * Opens and returns an asset file.
   * @see android.content.res.AssetManager#openFd(String)
   */
  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    // The asset location is the URI path without its leading "/".
    String parsedUri = uri.getPath().substring(1);
    if (parsedUri == null) {

      throw new FileNotFoundException(buildErrorMessage(uri));
    }
    try {
      // openFd gives a descriptor only for assets stored uncompressed in the package; a compressed
      // asset makes it throw, which ends up as FileNotFoundException.
      return assetManager.openFd(parsedUri);
    } catch (IOException exception) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
  }

  /**
   * Same lookup as openAssetFile: mimeTypeFilter and opts are ignored, so any requested type gets
   * the raw asset.
   */
  @Override
  public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
      throws FileNotFoundException {
    String parsedUri = uri.getPath().substring(1);
    if (parsedUri == null) {

      throw new FileNotFoundException(buildErrorMessage(uri));
    }
    try {
      return assetManager.openFd(parsedUri);
    } catch (IOException exception) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
  }

  /** Retrieve basic metadata for the given URI. */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    String parsedUri = uri.getPath().substring(1);
    // len stays 0 when the asset cannot be opened, because the IOException is swallowed below.
    long len = 0;
    if (parsedUri != null) {
      try {
        AssetFileDescriptor descriptor = assetManager.openFd(parsedUri);
        if (descriptor != null) {
          len = descriptor.getLength();
          // Only the length is needed, so the descriptor is closed at once.
          descriptor.close();
        }
      } catch (IOException ignored) {}
    }
    // A length of 0, whether from a failed open or an empty asset, drops the _size column instead
    // of reporting zero; for a path ending in "bike.jpg", _display_name and _data are both
    // "bike.jpg".
    String[] columnNames = (len == 0 ? new String[] {"_display_name", "mime_type", "_data"}
        : new String[] {"_display_name", "_size", "mime_type", "_data"});
    MatrixCursor cursor = new MatrixCursor(columnNames);
    Object[] values = (len == 0 ?
                new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} :
                new Object[] {uri.getLastPathSegment(), len, "image/jpeg", uri.getLastPathSegment()});
    cursor.addRow(values);
    return cursor;
  }
}
