package com.fenbefen.osfordering;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends an order's files (IMG_<id>.jpg, ORD_<id>.txt) from the app's private files dir, read only,
 * to the app that sends the order's e-mail. It is not exported, so only an app that holds the
 * read grant of the e-mail's intent can open a file.
 */
public class OrderFileProvider extends ContentProvider {
    public static final String AUTHORITY = "com.fenbefen.osfordering.orderfiles";

    /** The Uri of a file in the files dir: IMG_7.jpg gives content://AUTHORITY/IMG_7.jpg. */
    public static Uri uriFor(File file) {
        return Uri.parse("content://" + AUTHORITY + "/" + Uri.encode(file.getName()));
    }

    // Only the name of the last path segment counts, so the file stays in the files dir.
    private File fileOf(Uri uri) {
        return new File(getContext().getFilesDir(), new File(uri.getLastPathSegment()).getName());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return fileOf(uri).getName().endsWith(".jpg") ? "image/jpeg" : "text/plain";
    }

    // Mail apps ask for an attachment's name and size.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileOf(uri);
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
