// Stand-in for AndroidX Core's FileProvider (served only as an AAR): hands out content URIs for
// files under the app's files directory and opens them.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {
    /**
     * Only the files directory is served, under this fixed root name; AndroidX reads its roots and
     * their names from the provider's paths XML.
     */
    private static final String ROOT = "files";

    /** content://authority/files/path, path relative to the files directory. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String base = context.getFilesDir().getCanonicalPath();
            String path = file.getCanonicalPath();
            if (!path.startsWith(base + File.separator))
                throw new IllegalArgumentException("Failed to find configured root that contains " + path);
            return new Uri.Builder().scheme("content").authority(authority)
                    .appendPath(ROOT).appendEncodedPath(Uri.encode(path.substring(base.length() + 1), "/"))
                    .build();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
    }

    private File fileForUri(Uri uri) throws FileNotFoundException {
        String path = uri.getPath();
        String prefix = "/" + ROOT + "/";
        if (path == null || !path.startsWith(prefix))
            throw new FileNotFoundException("No file for " + uri);
        try {
            File base = getContext().getFilesDir().getCanonicalFile();
            File file = new File(base, path.substring(prefix.length())).getCanonicalFile();
            if (!file.getPath().startsWith(base.getPath() + File.separator))
                throw new FileNotFoundException("Outside of the files directory: " + uri);
            return file;
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This answers null; AndroidX answers a cursor with the file's display name and size.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // The type is fixed here; AndroidX guesses it from the file's extension.
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // AndroidX deletes the file here; this stub throws.
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
