package com.galvetia.hsmart.configuration.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Read-only provider that serves files under URI_PREFIX. Every operation other than openFile
 * throws.
 */
public class LocalFileProviderHsmart extends ContentProvider{

  public static String URI_PREFIX = "/data/data/com.galvetia.hsmart/";
  public static String URI_LOCALFILE = "provider.load.localfile.hsmart";

  /**
   * Static, so the new name applies to every instance in the process.
   */
  public static void setProviderName(String name) {
    URI_LOCALFILE = name;
  }

  public static void setProviderPath(String path) {
    URI_PREFIX = path;
  }
  
  /**
   * Uri.isAbsolute means the string has a scheme. A plain path such as "/files/a.pdf" from
   * openFile is therefore still joined to URI_PREFIX as is.
   */
  public static String constructUri(String strUri) {
    // absolute URIs are returned unchanged, others are placed under URI_PREFIX
    if (Uri.parse(strUri).isAbsolute()) {
      return strUri;
    } else {
      return URI_PREFIX + strUri;
    }
  }
  
  /* (non-Javadoc)
   * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
   */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // Not supported by this provider
    throw new UnsupportedOperationException("Not supported by this provider");
  }

  /* (non-Javadoc)
   * @see android.content.ContentProvider#getType(android.net.Uri)
   */
  @Override
  public String getType(Uri uri) {
    // Not supported by this provider
    throw new UnsupportedOperationException("Not supported by this provider");
  }

  /* (non-Javadoc)
   * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
   */
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Not supported by this provider
    throw new UnsupportedOperationException("Not supported by this provider");
  }

  /* (non-Javadoc)
   * @see android.content.ContentProvider#onCreate()
   */
  @Override
  public boolean onCreate() {
    return true;
  }

  /* (non-Javadoc)
   * @see android.content.ContentProvider#openFile(Uri, String)
   */
  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

    String path = constructUri(uri.getPath());
    File file = new File(path);
    // Canonical paths resolve ".." and symbolic links, so a path that resolves outside URI_PREFIX
    // is refused as not found.
    if (!isInsideBase(file)) {
      throw new FileNotFoundException(uri.toString());
    }
    // Always opened read-only, whatever mode the caller asks for.
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
  }

  private static boolean isInsideBase(File file) throws FileNotFoundException {
    String base;
    String target;
    try {
      base = new File(URI_PREFIX).getCanonicalPath();
      target = file.getCanonicalPath();
    } catch (IOException e) {
      throw new FileNotFoundException(e.getMessage());
    }
    // The separator is appended so that a sibling such as ".../hsmart2" does not pass as inside
    // ".../hsmart".
    String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
    return target.equals(base) || target.startsWith(basePrefix);
  }

  /* (non-Javadoc)
   * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    // Not supported by this provider
    throw new UnsupportedOperationException("Not supported by this provider");
  }

  /* (non-Javadoc)
   * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
   */
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Not supported by this provider
    throw new UnsupportedOperationException("Not supported by this provider");
  }

}
