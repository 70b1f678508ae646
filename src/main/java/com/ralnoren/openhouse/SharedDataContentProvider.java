package com.ralnoren.openhouse;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;

public class SharedDataContentProvider extends ContentProvider {
    public static final int uriCode = 1;
    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        // The authority is built from the package name at run time, so it must equal the authority
        // declared for this provider in the manifest.
        String authority = getContext().getPackageName() + ".dataprovider";
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, SharedContentPlatformExtension.FILE_NAME, uriCode);
        return true;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return switch (uriMatcher.match(uri)){
            case uriCode -> "vnd.android.cursor.dir/text";
            default -> throw new IllegalArgumentException("Unsupported URI: " + uri);
        };
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // A non-matching URI gets an empty cursor with one blank column rather than an error,
        // while getType throws for the same URI.
        if(uriMatcher.match(uri) != uriCode) {
            return new MatrixCursor(new String[] {""});
        }

        SharedPreferences sharedPref = this.getContext().getSharedPreferences(SharedContentPlatformExtension.FILE_NAME, Context.MODE_PRIVATE);
        MatrixCursor cursor = new MatrixCursor(new String[] { SharedContentPlatformExtension.COLUMN_NAME });
        // With nothing stored, the row still exists and holds an empty string.
        String content = sharedPref.getString(SharedContentPlatformExtension.DATA_KEY, "");
        cursor.addRow(new Object[] { content });
        return cursor;
    }
}
