/*
 * Two file checks with no state of their own. One hashes a file's content with MD5. The other
 * makes sure the resource APK exists in the app's files dir and can be read.
 */
package com.evbenia.layout.util;

import android.app.Activity;

import com.evbenia.layout.constant.ResConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {

    /**
     * @return the file's MD5 as 32 upper-case hex digits, the form HXGame's KIT_RES_APK_MD5 has
     */
    public static String getMd5ByFile(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Java requires every platform to provide MD5. Wrapping the exception keeps
            // IOException as the only declared failure.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            // The file is read in 8 KB chunks, so a large file is never held in memory whole.
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // BigInteger with signum 1 treats the digest as unsigned, and %032X restores the leading
        // zeros the number drops. A digest whose first byte is 0x00 still yields 32 digits
        // beginning with 00.
        return String.format("%032X", new BigInteger(1, digest.digest()));
    }

    /**
     * Runs after HXGame.initResourceApk: the resource APK the loader was given (the files dir,
     * ResConstants.resApkFileName) must be in place and readable. Throws, failing auth, if not.
     */
    public static void verifyIntegrity(Activity activity) {
        File resApk = new File(activity.getApplicationContext().getFilesDir(), ResConstants.resApkFileName);
        // isFile is also false for a directory of that name.
        if (!resApk.isFile() || !resApk.canRead()) {
            throw new IllegalStateException("resource APK missing: " + resApk.getAbsolutePath());
        }
    }
}
