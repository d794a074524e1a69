package com.cy.browser.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the device's media store, which Robolectric lacks: the images are the files that the
 * app handed to the media scanner and that still exist; a query filters them by bucket (folder name),
 * a delete by _id removes the row.
 */
public class MediaStoreStandIn extends ContentProvider {
    private final Set<String> deleted = new HashSet<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT});
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            File file = new File(path);
            String id = String.valueOf(path.hashCode());
            boolean inBucket = args == null || file.getParentFile().getName().equals(args[0]);
            if (file.isFile() && inBucket && !deleted.contains(id)) {
                cursor.addRow(new Object[]{id, path, file.length(), file.lastModified() / 1000, 0, 0});
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return deleted.add(args[0]) ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
