/*
 * Copies files and streams. move() puts a same-named copy of a file into a folder, creating the
 * folder if needed. copy() streams any input into a target file in 8 KB chunks and closes the
 * input in every case.
 */
package com.evbenia.layout.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Puts a copy of the file into the directory under the same name. The source is left where it
     * is: HXGame hands the loader the path in the files dir, and in the external case the file is
     * the game's own.
     */
    public static void move(String srcPath, String destDirPath) throws IOException {
        File src = new File(srcPath);
        File destDir = new File(destDirPath);
        // A path that exists as a regular file fails both isDirectory and mkdirs, so it ends in
        // this IOException.
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException("cannot create " + destDirPath);
        }
        copy(new FileInputStream(src), new File(destDir, src.getName()));
    }

    /**
     * Writes the stream to the file, replacing it, and closes the stream.
     */
    static void copy(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing target, so the target is replaced. If opening
            // it fails, the finally block still closes the input.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }
}
