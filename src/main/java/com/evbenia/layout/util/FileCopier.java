/*
 * Appends Google order state lines to a text file in the app's files dir, and hands out picture
 * folders and file Uris under the cache dir. The order file is only appended to, so each state
 * change adds a line and earlier lines stay. Folders are created on each request, so callers can
 * write into them at once.
 */
package com.evbenia.layout.util;

import android.content.Context;
import android.net.Uri;

import com.evbenia.layout.main.HXGame;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * App-private files: the local log of Google orders and the folders for pictures.
 */
public class FileCopier {

    /** In the app's files dir; one line per state change of a Google order. */
    private static final String ORDER_FILE = "google_orders.txt";

    /**
     * Appends "cpOrderId,googleOrderId,purchaseTime,status" to the order log. The status codes are
     * GooglePayment's (001 bought, 101 consumed and uploaded, ...).
     */
    public static void saveOrder(String cpOrderId, String googleOrderId, long purchaseTime, String status) {
        // Uses the application context from HXGame, so no caller context is needed.
        File file = new File(HXGame.getApplicationContext().getFilesDir(), ORDER_FILE);
        FileWriter writer = null;
        try {
            // true opens the file in append mode. IO errors are printed and swallowed, so the
            // caller is never told that a line was not written.
            writer = new FileWriter(file, true);
            writer.write(cpOrderId + "," + googleOrderId + "," + purchaseTime + "," + status + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A file:// Uri for a camera picture that does not exist yet, in the image cache dir.
     */
    public static Uri createTempImageUri(Context context) {
        // The name comes from the current millisecond, so two calls in the same millisecond give
        // the same Uri.
        return Uri.fromFile(new File(getImageCacheDir(context), "IMG_" + System.currentTimeMillis() + ".jpg"));
    }

    /** Pictures the SDK takes or crops (avatar), under the app's cache dir. */
    public static File getImageCacheDir(Context context) {
        return dir(context, "images");
    }

    /** Photos taken for feedback, under the app's cache dir. */
    public static File getPhotoDir(Context context) {
        return dir(context, "photos");
    }

    private static File dir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // Creates the folder and any missing parents; an existing folder is left as it is.
        dir.mkdirs();
        return dir;
    }
}
