/*
 * Copies an asset or a file to a path through FileUtils.copy, which creates the parent folders,
 * replaces the target and closes the source stream.
 */
package com.evbenia.layout.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AssetUtils {

    /**
     * Copies a file from the app's assets to destPath.
     */
    public static void copyAsset(Context context, String assetName, String destPath) throws IOException {
        FileUtils.copy(context.getAssets().open(assetName), new File(destPath));
    }

    /**
     * Copies the file at srcPath to destPath.
     */
    public static void copyFile(Context context, String srcPath, String destPath) throws IOException {
        // A missing source throws FileNotFoundException before any target file is opened.
        FileUtils.copy(new FileInputStream(srcPath), new File(destPath));
    }
}
