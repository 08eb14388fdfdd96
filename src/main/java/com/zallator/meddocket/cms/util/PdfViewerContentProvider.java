/*
 * Serves files from the public folder inside the app's files directory as read-only descriptors,
 * chosen by the last path segment of the content URI. onCreate fixes that folder once, and
 * openFile refuses any name whose canonical path falls outside it. The remaining provider calls do
 * nothing and return null or 0.
 */
package com.zallator.meddocket.cms.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PdfViewerContentProvider extends ContentProvider {

    /**
     * Absolute path of the public folder under filesDir, set in onCreate before any openFile call.
     */
    private String DIR;

    @Override
    public boolean onCreate() {
        DIR = getContext().getFilesDir().getAbsolutePath() + "/public";
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // A URI with no last segment passes null here, which makes this File constructor throw
        // NullPointerException. The mode argument is never read.
        File file = new File(DIR, uri.getLastPathSegment());
        try {
            // only files inside the public directory may be served
            String base = new File(DIR).getCanonicalPath();
            // The trailing separator rejects DIR itself and siblings such as public2. A segment
            // like "../x" resolves to filesDir/x and fails here.
            if (!file.getCanonicalPath().startsWith(base + File.separator)) {
                throw new IllegalArgumentException();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }


    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
