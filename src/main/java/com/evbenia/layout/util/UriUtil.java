/*
 * Turns a Uri into a file path that can be opened, trying three tiers in order. A file Uri or a
 * Uri with no scheme gives its own path. A content Uri gives its MediaStore _data path when that
 * file is readable, or else a copy of its content in cache/uri. Other schemes, and any failure to
 * open or copy, give null.
 */
package com.evbenia.layout.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;

public class UriUtil {

    /**
     * @return a readable file path for a file:// or content:// Uri, or null. A content Uri is
     * resolved through its MediaStore _data column; when that gives no readable file, the content
     * is copied to the app's cache dir (the same Uri always gets the same copy).
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is taken as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Only the _data column is requested, since it holds the file path many MediaStore
            // providers expose.
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = index >= 0 ? cursor.getString(index) : null;
                // The path must also be readable by this app; if it is not, the copy below is used
                // instead.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // the provider has no _data column: copy below
        } finally {
            // Closing the cursor in finally releases it on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            // The name is the hex hashCode of the Uri string, so the same Uri maps to the same
            // file. An extension from the MIME type is added, for example .jpg for image/jpeg.
            String name = Integer.toHexString(uri.toString().hashCode());
            // getType may return null, and the map returns null for an unknown type; in either
            // case the name gets no extension.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            if (extension != null) {
                name += "." + extension;
            }
            File dest = new File(new File(context.getCacheDir(), "uri"), name);
            FileUtils.copy(in, dest);
            return dest.getAbsolutePath();
        } catch (Exception e) {
            // Any failure here, from opening the stream to copying, is printed and reported as
            // null.
            e.printStackTrace();
            return null;
        }
    }
}
